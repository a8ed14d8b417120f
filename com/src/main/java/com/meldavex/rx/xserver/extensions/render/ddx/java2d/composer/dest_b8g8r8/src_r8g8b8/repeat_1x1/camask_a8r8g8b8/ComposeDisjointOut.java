/*
 * Writes, for each pixel in the destination clip, the repeated source colour weighted by the mask
 * and by a source factor derived from that mask. The destination is not read, and its factor is
 * zero. The mask is placed at (dstX, dstY), and results are packed with red in the low byte and
 * blue in bits 16–23.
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

public class ComposeDisjointOut implements IComposer {

    private final BufferedImage maskImage;

    public ComposeDisjointOut(final BufferedImage maskImage) {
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

        // The 1x1 repeating source contributes only the pixel at index 0, with red in bits 16–23.
        final int sv = srcRawStorage[0];

        // The mask image must be int-packed for this cast, and its width is taken as its row
        // stride.
        final int[] maskRawStorage = ((DataBufferInt) this.maskImage.getData().getDataBuffer()).getData();
        final int maskStride = this.maskImage.getWidth();

        // A null clip falls back to a region covering the drawable's extents.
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
                // The mask index is the destination position minus (dstX, dstY), so every clip box
                // has to lie inside the mask, or the array index goes out of range.
                int maskix = (y - dstY) * maskStride + (x1 - dstX);

                for (int x = x1; x < x2; x++) {

                    // Only the mask is read per pixel; the old destination value is overwritten
                    // without being used.
                    final int mv = maskRawStorage[maskix];
                    int faDivR = (mv >>> 16) & 0xFF;
                    int faDivG = (mv >>> 8) & 0xFF;
                    int faDivB = mv & 0xFF;

                    // destination has no alpha channel, so the numerator (1 - dst alpha) is 0
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 0 / faDivR;
                    // For a non-zero mask channel, 0 / faDivG is 0; only a zero mask channel
                    // produces Integer.MAX_VALUE.
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 0 / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 0 / faDivB;

                    // After clamping, each factor is 255 where its mask channel is 0 and 0
                    // elsewhere.
                    faR = faR > 255 ? 255 : faR;
                    faG = faG > 255 ? 255 : faG;
                    faB = faB > 255 ? 255 : faB;

                    // scale the source
                    int sum_r = ((sv >>> 16) & 0xFF) * faDivR * faR / 255;

                    // The product is zero in every case: mask red 128 gives faR 0, and mask red 0
                    // gives faDivR 0. So sum_r, and likewise green and blue, come out as 0.
                    sum_r = (sum_r + 0x7F) / 255;//divide by 255, rounding to nearest
                    int pixelA = sum_r > 255 ? 255 : sum_r;
                    int sum_g = ((sv >>> 8) & 0xFF) * faDivG * faG / 255;
                    sum_g = (sum_g + 0x7F) / 255;
                    int pixelR = sum_g > 255 ? 255 : sum_g;
                    int sum_b = (sv & 0xFF) * faDivB * faB / 255;
                    sum_b = (sum_b + 0x7F) / 255;
                    int pixelG = sum_b > 255 ? 255 : sum_b;

                    // pixelA, pixelR and pixelG hold red, green and blue. They are packed low to
                    // high, with the top byte left 0.
                    final int pixelB = (pixelG << 16) | (pixelR << 8) | pixelA;

                    dstRawStorage[dstix] = pixelB;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
