/*
 * Composes one repeated source colour through a per-channel mask onto a destination that has no
 * alpha. In the destination, red is in the low byte, green in bits 8–15 and blue in bits 16–23.
 * compose reads the source pixel once and then walks every box of the destination clip row by row,
 * placing the mask at (dstX, dstY). For each pixel it derives a source factor and a destination
 * factor from each mask channel. It then adds the two weighted terms, rounds the sum back to a
 * byte and writes the packed result back in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.IRegionFactory;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointAtopReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeDisjointAtopReverse(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture,
            final Picture dstPicture,
            Region dstClipOnSurface,
            final int srcX, final int srcY,
            final int dstX, final int dstY) {

        // composition from src to dst (support clipping)
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();

        // The source is a 1x1 repeat, so its single pixel at index 0 serves every destination
        // pixel, with red in bits 16–23; srcX and srcY do not enter the computation.
        final int sv = srcRawStorage[0];

        // The cast needs an int-packed mask image. BufferedImage.getData returns a copy of the
        // mask raster, which is only read here.
        final int[] maskRawStorage = ((DataBufferInt) this.maskImage.getData().getDataBuffer()).getData();
        final int maskStride = this.maskImage.getWidth();

        // Without a clip region, the full drawable extents are composed.
        if (dstClipOnSurface == null) {
            final IRegionFactory regionFactory = RegionFactory.getInstance();
            dstClipOnSurface = regionFactory.createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (final Box box : dstClipOnSurface) {
            final int x1 = box.getX1();
            final int y1 = box.getY1();
            final int x2 = box.getX2();
            final int y2 = box.getY2();

            for (int y = y1; y < y2; y++) {

                int dstix = y * dstStride + x1;
                // The mask is addressed relative to the destination origin, so every clip box must
                // lie inside the mask placed at (dstX, dstY), or the index falls outside the
                // array.
                int maskix = (y - dstY) * maskStride + (x1 - dstX);

                for (int x = x1; x < x2; x++) {

                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    int faDivR = (mv >>> 16) & 0xFF;
                    int faDivG = (mv >>> 8) & 0xFF;
                    int faDivB = mv & 0xFF;

                    // destination has no alpha channel, so the numerator (1 - dst alpha) is 0
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 0 / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 0 / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 0 / faDivB;

                    // faR is either 0 or Integer.MAX_VALUE here, so the clamp gives 0 or 255. The
                    // value 255 occurs only where the mask channel is 0, which zeroes the source
                    // term below in both cases.
                    faR = faR > 255 ? 255 : faR;
                    faG = faG > 255 ? 255 : faG;
                    faB = faB > 255 ? 255 : faB;

                    int fbDiv = 255;
                    int fbR = fbDiv * (255 - ((mv >>> 16) & 0xFF)) / 255;
                    int fbG = fbDiv * (255 - ((mv >>> 8) & 0xFF)) / 255;
                    int fbB = fbDiv * (255 - ((mv & 0xFF))) / 255;

                    // fbR enters as 255 minus the mask channel and never exceeds 255, so this step
                    // yields the mask channel itself: mask red 128 gives 127, then 255 - 127 =
                    // 128.
                    fbR = fbR > 255 ? 255-255 : 255 - fbR;
                    fbG = fbG > 255 ? 255-255 : 255 - fbG;
                    fbB = fbB > 255 ? 255-255 : 255 - fbB;

                    // add the source to destination
                    int sum_r = ((sv >>> 16) & 0xFF) * faDivR * faR / 255 + (dv & 0xFF) * fbR;

                    // Only the destination term is non-zero. For example, destination red 200 with
                    // mask red 128 gives 25600; adding 127 gives 25727, and dividing by 255 gives
                    // 100.
                    sum_r = (sum_r + 0x7F) / 255;//divide by 255, rounding to nearest
                    int pixelA = sum_r > 255 ? 255 : sum_r;
                    // Green pairs source bits 8–15 with destination bits 8–15, while blue pairs
                    // the source low byte with destination bits 16–23, following the two opposite
                    // layouts.
                    int sum_g = ((sv >>> 8) & 0xFF) * faDivG * faG / 255 + ((dv >>> 8) & 0xFF) * fbG;
                    sum_g = (sum_g + 0x7F) / 255;
                    int pixelR = sum_g > 255 ? 255 : sum_g;
                    int sum_b = (sv & 0xFF) * faDivB * faB / 255 + ((dv >>> 16) & 0xFF) * fbB;
                    sum_b = (sum_b + 0x7F) / 255;
                    int pixelG = sum_b > 255 ? 255 : sum_b;

                    // pixelA holds red, pixelR green and pixelG blue. They are packed with blue
                    // highest and red lowest, leaving the top byte 0.
                    final int pixelB = (pixelG << 16) | (pixelR << 8) | pixelA;

                    dstRawStorage[dstix] = pixelB;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
