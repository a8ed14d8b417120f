/*
 * Combines a single repeated source pixel with a B8G8R8 destination surface through a per-channel
 * A8R8G8B8 mask, writing in place. compose reads the destination and 1x1 source buffers, then
 * walks each clip box row by row, advancing destination and mask indices together. For each
 * channel it derives a source factor and a destination factor from the mask value, then sums the
 * weighted source and destination with rounding. The result is packed back with red in the low
 * byte and the top byte cleared.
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

public class ComposeConjointAtop implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointAtop(BufferedImage maskImage) {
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
        // Only the first pixel of the source storage is read, since the source repeats as a 1x1
        // picture.
        final int srcPixel = srcRawStorage[0];

        final int[] maskRawStorage =
                ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        Region tmpClip = dstClipOnSurface;
        if (tmpClip == null) {
            // With no clip, a region covering the drawable's extents is built and composed whole.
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
                // Mask pixels are addressed relative to the composite origin (dstX, dstY) with the
                // image width as stride, so clip boxes outside the mask would index past its data.
                int maskIndex = (row - dstY) * maskStride + (x1 - dstX);

                for (int col = x1; col < x2; col++) {
                    final int dstPixel = dstRawStorage[dstIndex];
                    final int maskPixel = maskRawStorage[maskIndex];

                    final int maskR = (maskPixel  >>> 16) & 0xff;
                    final int maskG = (maskPixel >>> 8) & 0xff;
                    final int maskB = (maskPixel & 0xff);

                    // A zero mask channel takes Integer.MAX_VALUE to avoid dividing by zero, and
                    // the clamp brings it to 255; mask 128 gives 65025 / 128 = 508, also clamped
                    // to 255, and mask 255 gives exactly 255.
                    int srcFactorR = (maskR == 0 ? Integer.MAX_VALUE : (255 * 255) / maskR);
                    if (srcFactorR > 255) { srcFactorR = 255; }
                    int srcFactorG = (maskG == 0 ? Integer.MAX_VALUE : (255 * 255) / maskG);
                    if (srcFactorG > 255) { srcFactorG = 255; }
                    int srcFactorB = (maskB == 0 ? Integer.MAX_VALUE : (255 * 255) / maskB);
                    if (srcFactorB > 255) { srcFactorB = 255; }

                    // 255 * m / 255 equals the mask channel m, so the next step turns each factor
                    // into 255 - m; mask 64 gives 191.
                    int dstFactorR = ((255 * ((maskPixel >>> 16) & 0xff)) / 255);
                    int dstFactorG = ((255 * ((maskPixel >>> 8) & 0xff)) / 255);
                    int dstFactorB = ((255 * (maskPixel & 0xff)) / 255);
                    dstFactorR = dstFactorR > 255 ? 0 : (255 - dstFactorR);
                    dstFactorG = dstFactorG > 255 ? 0 : (255 - dstFactorG);
                    dstFactorB = dstFactorB > 255 ? 0 : (255 - dstFactorB);

                    // The source is weighted by the mask, so the sum stays within 255. Source 255
                    // and destination 255 under mask 0 give 255.
                    int resultR = (((srcPixel >>> 16) & 0xff) * maskR * srcFactorR / 255 +
                            ((dstPixel) & 0xff) * dstFactorR + 0x7f) / 255;
                    if (resultR > 255) { resultR = 255; }
                    int resultG = (((srcPixel >>> 8) & 0xff) * maskG * srcFactorG / 255 +
                            ((dstPixel >>> 8) & 0xff) * dstFactorG + 0x7f) / 255;
                    if (resultG > 255) { resultG = 255; }
                    int resultB = ((srcPixel & 0xff) * maskB * srcFactorB / 255 +
                            ((dstPixel >>> 16) & 0xff) * dstFactorB + 0x7f) / 255;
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
