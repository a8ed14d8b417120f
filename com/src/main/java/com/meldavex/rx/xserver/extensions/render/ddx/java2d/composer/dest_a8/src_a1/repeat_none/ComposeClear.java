/*
 * Zeroes an 8-bit alpha destination over the part of each clip box that the source picture covers.
 * The source pixels are never read. The source picture only supplies its width, height and surface
 * translation, which bound the area after negative source origins have been moved onto the
 * destination offset. With no clip, the destination drawable's full extents are used.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

/**
 * Compose pictures using the Clear operator with dest {@link PICT_a8} and src {@link PICT_a1}
 * 
 */
public class ComposeClear implements IComposer
{

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte dstRawStorage[] = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        
        // srcX -4 with dstX 0 becomes srcX 0 with dstX 4, so clearing starts four columns in.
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
        
        final Point t = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + t.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + t.y;
        // Source coordinates plus toDestX give destination coordinates; srcX + toDestX is always
        // dstX.
        final int toDestX = (dstX - srcX);
        final int toDestY = (dstY - srcY);
        
        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1(), dy1 = box.getY1(), dx2 = box.getX2(), dy2 = box.getY2();
            // A box that ends up with x1 at or past x2 writes nothing.
            if (dx1 < (srcX + toDestX))
                dx1 = srcX + toDestX;
            if (dy1 < (srcY + toDestY))
                dy1 = srcY + toDestY;
            if (dx2 > (srcX2 + toDestX))
                dx2 = srcX2 + toDestX;
            if (dy2 > (srcY2 + toDestY))
                dy2 = srcY2 + toDestY;
            
            for (int y = dy1; y < dy2; y++)
            {
                // One byte per pixel, so the row start is y times the stride plus dx1.
                int dstix = (y * dstStride + dx1);
                for (int x = dx1; x < dx2; x++)
                {
                    dstRawStorage[dstix] = (byte) 0;
                    dstix++;
                }
            }
        }

    }

}
