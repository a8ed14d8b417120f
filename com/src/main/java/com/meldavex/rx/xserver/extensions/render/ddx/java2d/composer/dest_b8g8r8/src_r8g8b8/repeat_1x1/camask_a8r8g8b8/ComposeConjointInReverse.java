/*
 * Scales each channel of a B8G8R8 destination surface in place by the matching channel of an
 * A8R8G8B8 mask image; the source picture is not read. compose fetches the destination buffer and
 * mask data, then walks each clip box row by row with destination and mask indices in step. It
 * multiplies every channel by mask / 255 with rounding, the same per-channel scaling as
 * ComposeAtopReverse.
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

public class ComposeConjointInReverse implements IComposer {

    /**
     * Its top-left pixel is placed at (dstX, dstY) on the destination, and it must be int-backed.
     */
    private final BufferedImage maskImage;

    public ComposeConjointInReverse(BufferedImage maskImage) {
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
        if (tmpClip == null) {
            // Without a clip, the full drawable extent is composed.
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
                // The mask is offset from the composite origin, using the image width as stride.
                int maskIndex = (row - dstY) * maskStride + (x1 - dstX);

                for (int col = x1; col < x2; col++) {
                    final int dstPixel = dstRawStorage[dstIndex];
                    final int maskPixel = maskRawStorage[maskIndex];

                    // 255 * m / 255 reduces to the mask channel m, which lies in 0 to 255.
                    int dstFactorR = ((255 * ((maskPixel >>> 16) & 0xff)) / 255);
                    int dstFactorG = ((255 * ((maskPixel >>> 8) & 0xff)) / 255);
                    int dstFactorB = ((255 * (maskPixel & 0xff)) / 255);
                    if (dstFactorR > 255) { dstFactorR = 255; }
                    if (dstFactorG > 255) { dstFactorG = 255; }
                    if (dstFactorB > 255) { dstFactorB = 255; }

                    // Destination red is in the low byte; destination 200 under mask 128 gives
                    // (25600 + 127) / 255 = 100, and mask 0 clears the channel.
                    int resultR = (((dstPixel & 0xff) * dstFactorR + 0x7f) / 255);
                    int resultG = (((dstPixel >>> 8) & 0xff) * dstFactorG + 0x7f) / 255;
                    int resultB = (((dstPixel >>> 16) & 0xff) * dstFactorB + 0x7f) / 255;

                    // Written back in the same channel order with the top byte zero.
                    dstRawStorage[dstIndex] = (resultB << 16) | (resultG << 8) | resultR;

                    dstIndex++;
                    maskIndex++;
                }
            }
        }
    }
}
