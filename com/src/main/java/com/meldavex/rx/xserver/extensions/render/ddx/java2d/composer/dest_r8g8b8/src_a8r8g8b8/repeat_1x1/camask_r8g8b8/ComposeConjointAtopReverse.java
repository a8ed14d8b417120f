/*
 * Blends a one-pixel source colour into a 24-bit RGB destination through a per-channel mask, using
 * fa for the source and source alpha times mask for the destination. compose fetches the
 * destination int array and stride, the colour as element 0 of the source storage, and the mask
 * image passed at construction. It walks each box of the clip, or of the drawable extents when the
 * clip is null, row by row, with the destination and mask indices advancing together. It replaces
 * each pixel with the rounded result in bits 0–23.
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
 * Each channel becomes src × fa + dst × src alpha × mask / 255 over 255, rounded and capped at
 * 255. Here fa is derived from 255·255 divided by the mask channel.
 */
public class ComposeConjointAtopReverse implements IComposer {
    /**
     * Read through a DataBufferInt cast, with its width as the row stride; red, green and blue
     * coverage sit in bits 16–23, 8–15 and 0–7.
     */
    private final BufferedImage maskImage;

    public ComposeConjointAtopReverse(BufferedImage maskImage) {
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
                // Destination (dstX, dstY) reads mask (0, 0), so each row's mask index is offset
                // by dstY rows and dstX columns.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; ++x) {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    final int faDivR = ((mv >>> 16) & 0xFF);
                    final int faDivG = ((mv >>> 8) & 0xFF);
                    final int faDivB = (mv & 0xFF);

                    // A zero channel takes Integer.MAX_VALUE in place of dividing by zero. Any
                    // other channel gives 65025 / mask, which is 255 or more (mask 255 gives 255,
                    // mask 100 gives 650).
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 255 * 255 / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 255 * 255 / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 255 * 255 / faDivB;

                    // Values above 255 become 0, and 255 itself becomes 255 − 255 = 0, so fa is 0
                    // for every mask value and the source colour adds nothing to the sum.
                    if (faR > 255) {
                        faR = 0;
                    } else {
                        faR = 255 - faR;
                    }
                    if (faG > 255) {
                        faG = 0;
                    } else {
                        faG = 255 - faG;
                    }
                    if (faB > 255) {
                        faB = 0;
                    } else {
                        faB = 255 - faB;
                    }

                    int fbDiv = 255;
                    // The product is at most 65025, so it cannot overflow, and the quotient equals
                    // the source alpha times the mask channel over 255 (0 to 255).
                    int fbR = ((sv >>> 24) * ((mv >>> 16) & 0xFF)) / fbDiv;
                    int fbG = ((sv >>> 24) * ((mv >>> 8) & 0xFF)) / fbDiv;
                    int fbB = ((sv >>> 24) * (mv & 0xFF)) / fbDiv;

                    final int maxVal = 255;

                    // fb is used as it stands rather than as 255 minus it: an opaque source under
                    // mask 255 keeps the destination whole, and mask 0 clears it.
                    if (fbR > maxVal) {
                        fbR = maxVal;
                    }
                    if (fbG > maxVal) {
                        fbG = maxVal;
                    }
                    if (fbB > maxVal) {
                        fbB = maxVal;
                    }

                    // Example: dst 200 with mask 128 under an opaque source gives (0 + 25600 + 127)
                    // / 255 = 100.
                    int dr = (((sv >>> 16) & 0xFF) * faR + ((dv >>> 16) & 0xFF) * fbR + 127) / 255;
                    // With fa 0 the numerator is at most 255 · 255 + 127 = 65152, which gives 255.
                    if (dr > 255) {
                        dr = 255;
                    }

                    int dg = (((sv >>> 8) & 0xFF) * faG + ((dv >>> 8) & 0xFF) * fbG + 127) / 255;
                    if (dg > 255) {
                        dg = 255;
                    }

                    int db = ((sv & 0xFF) * faB + (dv & 0xFF) * fbB + 127) / 255;
                    if (db > 255) {
                        db = 255;
                    }

                    // The result goes back in place with bits 24–31 set to zero.
                    dstRawStorage[dstix] = dr << 16 | dg << 8 | db;

                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
