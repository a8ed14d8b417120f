/*
 * Blends one repeated source colour into the destination through a per-channel mask and writes the
 * result in place. The destination keeps red in the low byte, green in bits 8–15 and blue in bits
 * 16–23, with no alpha. compose reads the source pixel once and walks every clip box row by row,
 * placing the mask at (dstX, dstY). Each channel sums the weighted source and destination, rounds
 * the sum to a byte and packs it back.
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

/**
 * Disjoint Over for a 1x1 repeating source and a per-channel mask. The source is weighted by the
 * mask, and each destination channel is weighted by 255 minus its mask channel.
 */
public class ComposeDisjointOver implements IComposer {

    private final BufferedImage maskImage;

    public ComposeDisjointOver(final BufferedImage maskImage) {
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

        // With a 1x1 repeat, only source index 0 is read, and it is reused for every pixel; its
        // red sits in bits 16–23.
        final int sv = srcRawStorage[0];

        // The mask must be int-packed for this cast; getData returns a copy of its raster, and the
        // mask width serves as the stride.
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
                // The mask index subtracts (dstX, dstY) from the destination position, so every
                // clip box must lie inside the mask, or the index falls outside the array.
                int maskix = (y - dstY) * maskStride + (x1 - dstX);

                for (int x = x1; x < x2; x++) {

                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    int fbDiv = 255;
                    // fbDiv is 255, so each destination factor is exactly 255 minus its mask
                    // channel.
                    int fbR = fbDiv * (255 - ((mv >>> 16) & 0xFF)) / 255;
                    int fbG = fbDiv * (255 - ((mv >>> 8) & 0xFF)) / 255;
                    int fbB = fbDiv * (255 - ((mv & 0xFF))) / 255;

                    //clamp to 8 bit
                    fbR = fbR > 255 ? 255 : fbR;
                    fbG = fbG > 255 ? 255 : fbG;
                    fbB = fbB > 255 ? 255 : fbB;

                    // add the source to destination
                    int sum_r = ((mv >>> 16) & 0xFF) * ((sv >>> 16) & 0xFF) + (dv & 0xFF) * fbR;

                    // For example, source red 200, destination red 100 and mask red 128 give 25600
                    // + 12700 = 38300; adding 127 gives 38427, and dividing by 255 gives 150.
                    sum_r = (sum_r + 0x7F) / 255;//divide by 255, rounding to nearest
                    // The two weights add up to 255, so the sum is at most 255*255 and the rounded
                    // result stays within a byte.
                    int pixelA = sum_r > 255 ? 255 : sum_r;
                    int sum_g = ((mv >>> 8) & 0xFF) * ((sv >>> 8) & 0xFF) + ((dv >>> 8) & 0xFF) * fbG;
                    sum_g = (sum_g + 0x7F) / 255;
                    int pixelR = sum_g > 255 ? 255 : sum_g;
                    // Blue pairs the source low byte with destination bits 16–23, following the
                    // opposite channel orders of the two layouts.
                    int sum_b = (mv & 0xFF) * (sv & 0xFF) + ((dv >>> 16) & 0xFF) * fbB;
                    sum_b = (sum_b + 0x7F) / 255;
                    int pixelG = sum_b > 255 ? 255 : sum_b;

                    // pixelA is red, pixelR green and pixelG blue. They are packed from low byte
                    // to bits 16–23, and the top byte stays 0.
                    final int pixelB = (pixelG << 16) | (pixelR << 8) | pixelA;

                    dstRawStorage[dstix] = pixelB;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
