/*
 * Scales the red, green and blue bytes of each destination pixel inside the clip region by 255
 * minus one alpha value, the first byte of the source's storage, and writes the top byte as 0. The
 * destination's int array and stride come from its surface buffer. A missing clip becomes the
 * drawable's extent, and the region is walked box by box, row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointOutReverse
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
        // The & 0xFF applied below turns the signed byte into 0..255, so a stored byte of -1 reads
        // as alpha 255.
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
                // Row start is y * stride + X1, with X2 and Y2 exclusive.
                final int offset = (y * dstStride + boxX1);
                for (int x  = boxX1, index0 = offset; x < boxX2; x++, index0++)
                {
                    final int old = dstRawStorage[index0];
                    // For a in 0..255, 255 * (255 - a) / 255 is exactly 255 - a, so the clamp
                    // never lowers it; a = 64 gives 191.
                    int dstScale =  (255 * (255 - (source[0] & 0xFF))) / 255;
                    if (dstScale > 255)
                    {
                        dstScale = 255;
                    }

                    // Adding 127 before dividing by 255 rounds to nearest: channel 200 with factor
                    // 191 gives (38200 + 127) / 255 = 150.
                    int blue =  ((((old >>> 0) & 0xFF) * dstScale + 127) / 255) & 0xFF;
                    int green = ((((old >>> 8) & 0xFF) * dstScale + 127) / 255)  & 0xFF;
                    int red =   ((((old >>> 16) & 0xFF) * dstScale + 127) / 255)  & 0xFF;

                    // Only the three colour bytes are rebuilt, so the old top byte is replaced by
                    // 0.
                    dstRawStorage[index0] = (red << 16) | (green << 8) | blue;
                }
            }
        }
    }

    
}
