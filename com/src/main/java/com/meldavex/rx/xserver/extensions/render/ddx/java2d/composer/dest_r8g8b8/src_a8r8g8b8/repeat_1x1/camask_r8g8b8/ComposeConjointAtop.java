/*
 * Blends a one-pixel source colour into a 24-bit RGB destination through a per-channel mask.
 * compose gets the destination int array and stride from the destination buffer, the colour from
 * element 0 of the source storage, and mask pixels from the image given at construction. For each
 * box of the clip, or of the drawable extents when the clip is null, it moves a destination index
 * and a mask index together along each row. For each pixel it derives fa and fb per channel, then
 * overwrites the pixel with RGB in bits 0–23.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Each channel becomes src × mask / 255 × fa + dst × (255 − src alpha × mask / 255) over 255,
 * rounded and capped at 255. Here fa is derived from 255·255 divided by the mask channel.
 */
public class ComposeConjointAtop implements IComposer {
    /**
     * Must be backed by a DataBufferInt for the cast in compose; its width serves as the mask row
     * stride.
     */
    private final BufferedImage maskImage;

    public ComposeConjointAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface,
                        final int srcX, final int srcY, final int dstX, final int dstY) {

        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();

        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        final int sv = srcRawStorage[0];

        final int[] maskRawStorage = ((DataBufferInt) this.maskImage.getData().getDataBuffer()).getData();
        final int maskStride = this.maskImage.getWidth();

        final Region clipToUse;
        if (dstClipOnSurface == null) {
            clipToUse = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        } else {
            clipToUse = dstClipOnSurface;
        }

        for (final Box box : clipToUse) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; ++y) {
                int dstix = y * dstStride + dx1;
                // Mask (0, 0) sits under destination (dstX, dstY), so dx1 12 with dstX 10 starts
                // at mask column 2.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; ++x) {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    // Each mask channel is both the divisor for fa and the scale on the source
                    // channel in the blend.
                    final int faDivR = ((mv >>> 16) & 0xFF);
                    final int faDivG = ((mv >>> 8) & 0xFF);
                    final int faDivB = (mv & 0xFF);

                    // 255 · 255 / mask is never below 255 for mask 1 to 255 (255 gives 255, 100
                    // gives 650). Zero takes Integer.MAX_VALUE instead of dividing, so after the
                    // caps fa is 255 for every mask value.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 255 * 255 / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 255 * 255 / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 255 * 255 / faDivB;

                    if (faR > 255) {
                        faR = 255;
                    }
                    if (faG > 255) {
                        faG = 255;
                    }
                    if (faB > 255) {
                        faB = 255;
                    }

                    int fbDiv = 255;
                    // The product is at most 65025, so it cannot overflow. The quotient equals the
                    // source alpha times the mask channel over 255, and the branches below turn it
                    // into 255 − that.
                    int fbR = ((sv >>> 24) * ((mv >>> 16) & 0xFF)) / fbDiv;
                    int fbG = ((sv >>> 24) * ((mv >>> 8) & 0xFF)) / fbDiv;
                    int fbB = ((sv >>> 24) * (mv & 0xFF)) / fbDiv;

                    // Example: alpha 255 with mask 128 gives a quotient of 128, so fbR = 127; an
                    // opaque source under mask 255 leaves fb at 0 and drops the destination.
                    if (fbR > 255) {
                        fbR = 0;
                    } else {
                        fbR = 255 - fbR;
                    }
                    if (fbG > 255) {
                        fbG = 0;
                    } else {
                        fbG = 255 - fbG;
                    }
                    if (fbB > 255) {
                        fbB = 0;
                    } else {
                        fbB = 255 - fbB;
                    }

                    // The source is first scaled by its mask channel. The cap keeps each channel
                    // within 8 bits.
                    int dr = ((((sv >>> 16) & 0xFF) * faDivR + 127) / 255 * faR + ((dv >>> 16) & 0xFF) * fbR + 127) / 255;
                    // Example: src 200, mask 255, alpha 255 and dst 100 give (51000 + 127) / 255 =
                    // 200, then (200 · 255 + 100 · 0 + 127) / 255 = 200. With alpha 0, fb is 255,
                    // so the value can reach 510 before this cap.
                    if (dr > 255) {
                        dr = 255;
                    }

                    int dg = ((((sv >>> 8) & 0xFF) * faDivG + 127) / 255 * faG + ((dv >>> 8) & 0xFF) * fbG + 127) / 255;
                    if (dg > 255) {
                        dg = 255;
                    }

                    int db = (((sv & 0xFF) * faDivB + 127) / 255 * faB + (dv & 0xFF) * fbB + 127) / 255;
                    if (db > 255) {
                        db = 255;
                    }

                    // The top byte is written as zero.
                    dstRawStorage[dstix] = dr << 16 | dg << 8 | db;

                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
