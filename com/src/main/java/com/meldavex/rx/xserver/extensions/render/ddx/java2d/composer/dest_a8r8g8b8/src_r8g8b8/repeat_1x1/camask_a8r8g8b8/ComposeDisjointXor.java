/*
 * Combines a single source colour with a packed 32-bit ARGB destination through a per-channel
 * mask, using the disjoint xor factors. FA scales the masked source by the room the destination
 * alpha leaves, and FB scales the destination by the room the mask leaves. The source colour comes
 * from the first element of the source buffer. compose walks every clip box row by row and pairs
 * each surface pixel with the mask pixel at the same offset from (dstX, dstY). Both factors are
 * computed per channel from the unmodified pixel pair; the two terms are then added, saturated and
 * written in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_1x1.camask_a8r8g8b8;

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
 * Implementation of "DisjointXor" operator
 * <p/>
 * FA = min(W, (W - Da)/Qs), FB = min(W, (W - Qs)/Da)
 * ResAlpha = Qs (cross) FA + Da (cross) FB
 * ResColor = Sc (cross) Qs (cross) FA + Dc (cross) FB
 * The results are saturated at W.
 */
public class ComposeDisjointXor implements IComposer {

    /**
     * Read as packed ints with its width as the row stride, so it must be backed by DataBufferInt
     * or the cast in compose fails.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointXor(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX,
                        final int srcY, final int dstX, final int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();

        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Every destination pixel meets this same source pixel, and only its colour bytes are
        // read; the alpha term treats the source alpha as W.
        final int sv = srcRawStorage[0];

        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            // A null clip means the whole drawable extent is composed.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (final Box box : dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // Surface pixel (x, y) reads mask pixel (x - dstX, y - dstY); both indices step
                // together along the row.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    final int dv = dstRawStorage[dstix]; // Destination pixel.
                    final int mv = maskRawStorage[maskix]; // Mask (source) pixel.

                    // (1 - Da)/Qs
                    int faDivA = (mv >>> 24);
                    int faDivR = ((mv >>> 16) & 0xFF);
                    int faDivG = ((mv >>> 8) & 0xFF);
                    int faDivB = (mv & 0xFF);
                    // A zero mask component yields MAX_VALUE, which is clamped to 255 so that
                    // channel takes the full masked source. Example: Da = 128 and Qs = 200 give 255 * 127
                    // / 200 = 161.
                    int faA = (faDivA == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivA);
                    // Each mask channel divides the same W - Da. A destination alpha of 255
                    // therefore makes every FA zero, and the source term drops out entirely.
                    int faR = (faDivR == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivR);
                    int faG = (faDivG == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivG);
                    int faB = (faDivB == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivB);
                    faA = (faA > 255 ? 255 : faA);
                    faR = (faR > 255 ? 255 : faR);
                    faG = (faG > 255 ? 255 : faG);
                    faB = (faB > 255 ? 255 : faB);

                    // (1 - Qs)/Da
                    int fbDiv = (dv >>> 24);
                    // Each W - Qs is divided by the single destination alpha. Da = 0 gives
                    // MAX_VALUE, clamped to 255, but for alpha this is multiplied by Da itself, so
                    // only the source term counts there. Example: Qs = 200 and Da = 128 give 255 *
                    // 55 / 128 = 109.
                    int fbA = (fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - (mv >>> 24))) / fbDiv);
                    int fbR = (fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - ((mv >>> 16) & 0xFF))) / fbDiv);
                    int fbG = (fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - ((mv >>> 8) & 0xFF))) / fbDiv);
                    int fbB = (fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - (mv & 0xFF))) / fbDiv);
                    fbA = (fbA > 255 ? 255 : fbA);
                    fbR = (fbR > 255 ? 255 : fbR);
                    fbG = (fbG > 255 ? 255 : fbG);
                    fbB = (fbB > 255 ? 255 : fbB);

                    int da, dr, dg, db;

                    // The Qs * faA term is the opaque source alpha, scaled by the mask alpha, times
                    // FA. Example: Qs = 200, FA = 161, FB = 109 and Da = 128 give (32200 + 13952 +
                    // 127) / 255 = 181.
                    da = ((mv >>> 24) * faA + ((dv >>> 24) * fbA)) + 127;
                    // A masked source red of 100 and a destination red of 200 give (16100 + 21800 +
                    // 127) / 255 = 149.
                    dr = ((((((sv >>> 16) & 0xFF) * ((mv >>> 16) & 0xFF)) + 127) / 255) * faR) + (((dv >>> 16) & 0xFF) * fbR) + 127;
                    // The masked source colour is rounded to a byte before it is multiplied by FA,
                    // so that term is rounded twice, while the destination term is rounded only
                    // once.
                    dg = ((((((sv >>> 8) & 0xFF) * ((mv >>> 8) & 0xFF)) + 127) / 255) * faG) + (((dv >>> 8) & 0xFF) * fbG) + 127;
                    db = (((((sv & 0xFF) * (mv & 0xFF)) + 127) / 255) * faB) + ((dv & 0xFF) * fbB) + 127;

                    // Divide by 255
                    da = da / 255;
                    dr = dr / 255;
                    dg = dg / 255;
                    db = db / 255;

                    // Set precise saturation
                    da = (da > 255 ? 255 : da);
                    // Sums can exceed 255 before this cap. For example, Da = 0 gives FB = 255, so
                    // a destination red of 255 plus any source term goes over. Capping keeps each
                    // channel inside its byte for the shifts below.
                    dr = (dr > 255 ? 255 : dr);
                    dg = (dg > 255 ? 255 : dg);
                    db = (db > 255 ? 255 : db);

                    // Write the result pixel.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
