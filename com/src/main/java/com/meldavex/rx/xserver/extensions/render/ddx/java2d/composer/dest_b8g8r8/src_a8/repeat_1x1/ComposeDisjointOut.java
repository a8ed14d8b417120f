/*
 * Sets every destination pixel inside the clip region to 0, top byte included. It takes the
 * destination's int pixel array and stride from its surface buffer and reads the first byte of the
 * source's byte storage as one alpha value. When no clip is given it uses the drawable's extent,
 * then walks the region box by box and row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointOut
implements IComposer
{
    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY,
                        final int dstX, final int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[])srcBuffer.getRawStorage();
        // The source storage must be a byte array with at least one element, or this line throws
        // before any pixel is written.
        byte[] source = { srcRawStorage[0], srcRawStorage[0], srcRawStorage[0], srcRawStorage[0] } ;

        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface)
        {
            int boxX1 = box.getX1();
            int boxY1 = box.getY1();
            int boxX2 = box.getX2();
            int boxY2 = box.getY2();
            for (int y = boxY1; y < boxY2; y++)
            {
                // Each row starts at y * stride + X1, so box coordinates are buffer coordinates;
                // X2 and Y2 are exclusive, so a box with X2 equal to X1 writes nothing.
                final int offset = (y * dstStride + boxX1);
                for (int x  = boxX1, index0 = offset; x < boxX2; x++, index0++)
                {
                    int dst0 = source[0] & 0xFF;
                    // the source factor is computed but not applied; the destination is cleared
                    int r = dst0 == 0 ? Integer.MAX_VALUE : 0 / dst0;
                    if (r > 255)
                    {
                        r = 255;
                    }
                    dstRawStorage[index0] = 0;
                }
            }
        }
    }

    
}
