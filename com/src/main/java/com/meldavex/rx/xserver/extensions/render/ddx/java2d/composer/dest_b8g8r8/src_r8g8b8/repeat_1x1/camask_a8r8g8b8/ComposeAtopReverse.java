/*
 * Scales each channel of a B8G8R8 destination surface in place by the matching channel of an
 * A8R8G8B8 mask image, without reading the source picture's pixels. compose fetches only the
 * destination buffer and the mask data, walks each clip box row by row, and multiplies every
 * destination channel by the mask value divided by 255, with rounding.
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

public class ComposeAtopReverse implements IComposer {

    /**
     * Its top-left pixel lies at (dstX, dstY) on the destination, and it must be int-backed for
     * the DataBufferInt cast.
     */
    private final BufferedImage maskImage;

    public ComposeAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture,
            final Region dstClipOnSurface, final int srcX, final int srcY,
            final int dstX, final int dstY) {

        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final int[] maskRawStorage =
                ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        Region tmpClip = dstClipOnSurface;
        // A null clip means the whole drawable extent.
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
                // The mask index is the surface position minus the composite origin, using the
                // image width as the row stride.
                int maskIndex = (row - dstY) * maskStride + (x1 - dstX);

                for (int col = x1; col < x2; col++) {
                    final int dstPixel = dstRawStorage[dstIndex];
                    final int maskPixel = maskRawStorage[maskIndex];

                    final int dstFactorR = ((maskPixel >>> 16) & 0xff);
                    final int dstFactorG = ((maskPixel >>> 8) & 0xff);
                    final int dstFactorB = (maskPixel & 0xff);

                    // Destination 200 under mask 128 gives (25600 + 127) / 255 = 100, mask 255
                    // keeps 200 and mask 0 gives 0; no clamp is needed because the product never
                    // exceeds 255 * 255.
                    final int resultR = (((dstPixel) & 0xff) * dstFactorR + 0x7f) / 255;
                    final int resultG = (((dstPixel >>> 8) & 0xff) * dstFactorG + 0x7f) / 255;
                    final int resultB = (((dstPixel >>> 16) & 0xff) * dstFactorB + 0x7f) / 255;

                    // Red goes back to the low byte and blue to bits 16-23, with the top byte
                    // cleared.
                    dstRawStorage[dstIndex] = (resultB << 16) | (resultG << 8) | resultR;

                    dstIndex++;
                    maskIndex++;
                }
            }
        }
    }
}
