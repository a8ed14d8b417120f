/*
 * Copies each source pixel's alpha byte into an 8-bit alpha-only destination, replacing the old
 * value whatever it was. compose reads the backing arrays of both surface buffers and limits each
 * destination clip box to the source rectangle translated into destination space. It then stores
 * the top byte of each packed source int.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeSrc implements IComposer
{

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY,
                    int dstX, int dstY)
    {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination storage must be a byte array and the source storage an int array, or
        // these casts throw ClassCastException; each stride is the element count of one row.
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // A null clip stands for the whole destination drawable.
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface =
                            RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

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

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        // Adding toDestX/toDestY to a source coordinate gives its destination coordinate, so the
        // clamped box starts no further left than dstX and ends no further right than srcX2 +
        // toDestX.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        int x1, y1, x2, y2, y;
        int srcix, dstix, sv, da;

        for (Box box : dstClipOnSurface)
        {

            x1 = box.getX1();
            y1 = box.getY1();
            x2 = box.getX2();
            y2 = box.getY2();

            if (x1 < (srcX + toDestX))
                x1 = srcX + toDestX;
            if (y1 < (srcY + toDestY))
                y1 = srcY + toDestY;
            if (x2 > (srcX2 + toDestX))
                x2 = srcX2 + toDestX;
            if (y2 > (srcY2 + toDestY))
                y2 = srcY2 + toDestY;

            for (y = y1; y < y2; y++)
            {

                // Each row restarts both indices at x1, and the loop advances them together by one
                // element per column.
                srcix = (y - toDestY) * srcStride + (x1 - toDestX);
                dstix = y * dstStride + x1;

                for (int x = x1; x < x2; x++, srcix++, dstix++)
                {
                    sv = srcRawStorage[srcix];

                    // The unsigned shift yields a value from 0 to 255; for example, a source pixel
                    // 0x80FF0000 stores 128.
                    da = sv >>> 24;
                    dstRawStorage[dstix] = (byte) da;
                }
            }
        }
    }

}
