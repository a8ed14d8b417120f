/*
 * Writes fully transparent zero pixels over the part of each destination clip box that the source
 * rectangle covers. Source pixels are not read. The source picture supplies only its size and
 * surface translation, which bound the cleared area together with srcX, srcY, dstX and dstY.
 * Negative source offsets are folded into the destination origin first.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeClear implements IComposer
{
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int [] dstRawStorage = (int []) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // The destination origin moves with any clamped source origin, so the cleared area sits
        // where the source would map.
        if (srcX < 0)
        {
            dstX-=srcX;
            srcX = 0;
        }

        if (srcY < 0)
        {
            dstY-=srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX-srcX;
        int toDestY = dstY-srcY;

        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // The box is narrowed to the mapped source rectangle. A box outside it yields empty
            // loop ranges, and nothing is cleared.
            if (dx1 < srcX+toDestX)
                dx1 = srcX+toDestX;

            if (dy1 < srcY+toDestY)
                dy1 = srcY+toDestY;

            if (dx2 > srcX2+toDestX)
                dx2 = srcX2+toDestX;

            if (dy2 > srcY2+toDestY)
                dy2 = srcY2+toDestY;

            for (int y = dy1; y < dy2; y++)
            {
                int dstIndex = y * dstStride + dx1;

                for (int x = dx1; x < dx2; x++)
                {
                    // Zero sets the alpha and every colour channel to 0.
                    dstRawStorage[dstIndex] = 0x00;

                    dstIndex++;
                }
            }
        }
    }
}
