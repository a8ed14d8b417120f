/*
 * Blends a single repeated source pixel into a B8G8R8 destination surface through a per-channel
 * A8R8G8B8 mask, writing the result in place. compose reads the destination and source buffers
 * from the pictures' drawables and the mask from the image given at construction. It then walks
 * each clip box row by row, advancing destination and mask indices in step. For each channel the
 * mask value m weights the source and 255 - m weights the old destination, with rounding, so mask
 * 255 yields the source and mask 0 leaves the destination unchanged.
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

public class ComposeAtop implements IComposer {

    /**
     * Its top-left pixel is aligned with (dstX, dstY) on the destination, and its raster must be
     * backed by a DataBufferInt or the cast in compose throws.
     */
    private final BufferedImage maskImage;

    public ComposeAtop(BufferedImage maskImage) {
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
        // The source is a 1x1 repeating picture, so its first stored pixel serves every
        // destination pixel; its red sits in bits 16-23 and blue in the low byte.
        final int srcPixel = srcRawStorage[0];

        final int[] maskRawStorage =
                ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        Region tmpClip = dstClipOnSurface;
        // Without a clip, the whole drawable extent is composed, using a region built on each
        // call.
        if (tmpClip == null) {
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
                // With dstX 10, dstY 5, mask width 100, row 7 and box start 12, the index is 2 *
                // 100 + 2 = 202; every clip box must lie inside the mask area or the read goes out
                // of bounds.
                int maskIndex = (row - dstY) * maskStride + (x1 - dstX);

                for (int col = x1; col < x2; col++) {
                    final int dstPixel = dstRawStorage[dstIndex];
                    final int maskPixel = maskRawStorage[maskIndex];

                    // Each destination factor is 255 minus the mask channel taken from bits 16-23,
                    // 8-15 and 0-7 in turn.
                    final int dstFactorR = 0xff - ((maskPixel >>> 16) & 0xff);
                    final int dstFactorG = 0xff - ((maskPixel >>> 8) & 0xff);
                    final int dstFactorB = 0xff - (maskPixel & 0xff);

                    int resultR = (((srcPixel >>> 16) & 0xff) * ((maskPixel >>> 16) & 0xff) +
                            (dstPixel & 0xff) * dstFactorR + 0x7f) / 255;
                    // The source is weighted by the mask, so the sum stays within 255. For example,
                    // source 255 and destination 255 under mask 0 give (0 + 65025 + 127) / 255 = 255.
                    if (resultR > 255) {
                        resultR = 255;
                    }
                    int resultG = (((srcPixel >>> 8) & 0xff) * ((maskPixel >>> 8) & 0xff) +
                            ((dstPixel >>> 8) & 0xff) * dstFactorG + 0x7f) / 255;
                    if (resultG > 255) {
                        resultG = 255;
                    }
                    int resultB = ((srcPixel & 0xff) * (maskPixel & 0xff) +
                            ((dstPixel >>> 16) & 0xff) * dstFactorB + 0x7f) / 255;
                    if (resultB > 255) {
                        resultB = 255;
                    }

                    // Red was read from the destination's low byte and blue from bits 16-23, so
                    // the result is packed the same way, with the top byte written as zero.
                    dstRawStorage[dstIndex] = (resultB << 16) | (resultG << 8) | resultR;

                    dstIndex++;
                    maskIndex++;
                }
            }
        }
    }
}
