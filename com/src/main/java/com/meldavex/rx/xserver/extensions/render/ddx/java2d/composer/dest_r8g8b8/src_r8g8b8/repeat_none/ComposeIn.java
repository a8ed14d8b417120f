/*
 * Copies a packed RGB source into a packed RGB destination within the destination clip. After the
 * same setup as the other composers here, each clip box is cut to the area the source rectangle
 * maps onto. For every pixel in that area, the source's red, green and blue are extracted and
 * repacked into the destination, and the destination's previous value is never read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeIn implements IComposer
{
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // A null clip is replaced by a region over the whole destination drawable.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance()
                    .createRegion(dstPicture.getDrawable().getDrawableExtents());

        // Negative source origins are clamped to 0 and the destination origin is moved by the same
        // amount; for example srcX = -5, dstX = 20 becomes srcX = 0, dstX = 25.
        if (srcX < 0)
        {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0)
        {
            dstY -= srcY;
            srcY = 0;
        }

        // The source's far edge is its size plus the returned translation, and toDestX/toDestY
        // give the shift from source coordinates to destination coordinates.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Boxes are cut to the mapped source area; if a box ends up empty, no pixel is
            // visited.
            if (dx1 < (srcX + toDestX)) dx1 = srcX + toDestX;
            if (dy1 < (srcY + toDestY)) dy1 = srcY + toDestY;
            if (dx2 > (srcX2 + toDestX)) dx2 = srcX2 + toDestX;
            if (dy2 > (srcY2 + toDestY)) dy2 = srcY2 + toDestY;


            for (int y = dy1; y < dy2; y++)
            {
                // The source index uses the source row y - toDestY and column dx1 - toDestX with
                // the source stride, while the destination index uses dstStride.
                int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                int dstix = (y * dstStride) + dx1;

                for (int x = dx1; x < dx2; x++)
                {
                    int sv = srcRawStorage [srcix];
                    // Splitting and repacking the channels drops the source's top byte, so the
                    // destination receives 0x00RRGGBB.
                    int dr = ((sv >>> 16) & 0xff);
                    int dg = ((sv >>> 8) & 0xff);
                    int db = ((sv & 0xff));

                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                    srcix++;
                    dstix++;
                }
            }
        }

    }
}
