/*
 * Combines a single repeated source pixel with a B8G8R8 destination surface through a per-channel
 * A8R8G8B8 mask, in place. compose gets the destination buffer, the first source pixel and the
 * mask data, then walks each clip box row by row. For each channel it derives source and
 * destination factors from the mask and sums the weighted source and destination with rounding.
 * Destination red sits in the low byte and source red in bits 16-23, and the result keeps the
 * destination layout with the top byte cleared.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.Iterator;

public class ComposeConjointAtopReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture,
            final Region dstClipOnSurface, final int srcX, final int srcY,
            final int dstX, final int dstY) {

        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // The source is treated as 1x1, so its first stored pixel applies to every destination
        // pixel.
        final int srcPixel = srcRawStorage[0];

        final int[] maskRawStorage =
                ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        Region tmpClip = dstClipOnSurface;
        if (tmpClip == null) {
            // A missing clip is replaced by a region over the whole drawable extent.
            tmpClip = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        Box extent;
        int x1, y1, x2, y2;

        for (final Iterator iter = tmpClip.iterator(); iter.hasNext();) {
            extent = (Box) iter.next();
            x1 = extent.getX1();
            y1 = extent.getY1();
            x2 = extent.getX2();
            y2 = extent.getY2();

            for (int row = y1; row < y2; row++) {
                int dstIndex = row * dstStride + x1;
                // Row 7, box start 12, origin (10, 5) and mask width 100 give index 2 * 100 + 2 =
                // 202; each clip box must fall inside the mask.
                int maskIndex = (row - dstY) * maskStride + (x1 - dstX);

                for (int col = x1; col < x2; col++) {
                    final int dstPixel = dstRawStorage[dstIndex];
                    final int maskPixel = maskRawStorage[maskIndex];

                    final int maskR = (maskPixel >>> 16) & 0xff;
                    final int maskG = (maskPixel >>> 8) & 0xff;
                    final int maskB = (maskPixel & 0xff);

                    // Integer.MAX_VALUE stands in for a zero mask channel so no division by zero
                    // occurs; the following line maps a quotient above 0xff to 0 and otherwise
                    // takes 0xff minus it, so mask 255 gives 65025 / 255 = 255 and factor 0.
                    int srcFactorR = (maskR == 0 ? Integer.MAX_VALUE : (255 * 255) / maskR);
                    srcFactorR = srcFactorR > 0xff ? 0 : (0xff - srcFactorR);
                    int srcFactorG = (maskG == 0 ? Integer.MAX_VALUE : (255 * 255) / maskG);
                    srcFactorG = srcFactorG > 0xff ? 0 : (0xff - srcFactorG);
                    int srcFactorB = (maskB == 0 ? Integer.MAX_VALUE : (255 * 255) / maskB);
                    srcFactorB = srcFactorB > 0xff ? 0 : (0xff - srcFactorB);

                    // 255 * m / 255 reduces to the mask channel m itself, so the destination is
                    // weighted directly by the mask; destination 200 under mask 128 contributes
                    // 25600 before rounding.
                    int dstFactorR = ((255 * ((maskPixel >>> 16) & 0xff)) / 255);
                    int dstFactorG = ((255 * ((maskPixel >>> 8) & 0xff)) / 255);
                    int dstFactorB = ((255 * (maskPixel & 0xff)) / 255);
                    if (dstFactorR > 255) { dstFactorR = 255; }
                    if (dstFactorG > 255) { dstFactorG = 255; }
                    if (dstFactorB > 255) { dstFactorB = 255; }
                    
                    int resultR = ((((srcPixel >>> 16) & 0xff) * srcFactorR +
                            (dstPixel & 0xff) * dstFactorR + 0x7f) / 255);
                    if (resultR > 255) { resultR = 255; }
                    int resultG = ((((srcPixel >>> 8) & 0xff) * srcFactorG +
                            ((dstPixel >>> 8) & 0xff) * dstFactorG + 0x7f) / 255);
                    if (resultG > 255) { resultG = 255; }
                    int resultB = (((srcPixel & 0xff) * srcFactorB +
                            ((dstPixel >>> 16) & 0xff) * dstFactorB + 0x7f) / 255);
                    if (resultB > 255) { resultB = 255; }

                    // Blue goes to bits 16-23 and red to the low byte, matching how the
                    // destination was read.
                    dstRawStorage[dstIndex] = (resultB << 16) | (resultG << 8) | resultR;

                    dstIndex++;
                    maskIndex++;
                }
            }
        }
    }
}
