/*
 * Walks each box of the destination clip row by row and pairs every destination pixel with the
 * mask pixel at the same offset from (dstX, dstY). Each destination pixel is written back from its
 * own three low bytes. Channel values stay as they were and bits 24..31 end up zero. Both the
 * mask's int array and the destination surface's int array are indexed directly with their own
 * strides.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeSaturate implements IComposer
{
    /**
     * Packed mask with red in bits 16..23, green in 8..15 and blue in 0..7; its width serves as
     * the row stride.
     */
    private final BufferedImage maskImage;
    public ComposeSaturate(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // Casting to DataBufferInt throws ClassCastException unless the mask is backed by ints.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip is replaced by a region covering the whole drawable, so every pixel of its
        // extents is visited.
        if (dstClipOnSurface == null)
        {
            // "if compositing wasn't clipped, then limit modification to the destination drawable's extents
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface)
        {
            // "clip bounds of the current clip region
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++)
            {
                int dstix = y * dstStride + dx1;
                // Boxes must start at or after (dstX, dstY), or the mask index goes negative; for
                // example, a box at x1 = 10, y = 5 with dstX = 8, dstY = 4 and a mask width of 20
                // gives 1 * 20 + 2 = 22.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++)
                {
                    // "Underlying destination, unaffected by Src's operation at current pixel
                    final int dv = dstRawStorage[dstix];

                    // "Component-alpha mask at current pixel
                    final int mv = maskRawStorage[maskix];

                    int fvR, fvG, fvB;
                    {
                        final int faDivR = (mv >>> 16) & 0xFF;
                        final int faDivG = (mv >>>  8) & 0xFF;
                        final int faDivB = (mv >>>  0) & 0xFF;

                        fvR = ((faDivR == 0) ? Integer.MAX_VALUE : 0 / faDivR);
                        fvG = ((faDivG == 0) ? Integer.MAX_VALUE : 0 / faDivG);
                        fvB = ((faDivB == 0) ? Integer.MAX_VALUE : 0 / faDivB);

                        if (fvR > 0xff) fvR = 0xff;
                        if (fvG > 0xff) fvG = 0xff;
                        if (fvB > 0xff) fvB = 0xff;
                    }

                    // The destination keeps red in the low byte and blue in bits 16..23, the
                    // reverse of the mask; repacking below turns 0xFF102030 into 0x00102030.
                    final int dr = ((dv >>>  0) & 0xFF);
                    final int dg = ((dv >>>  8) & 0xFF);
                    final int db = ((dv >>> 16) & 0xFF);

                    // "set the destination pixel
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | (dr << 0);
                }
            }
        }
    }
}
