/*
 * Applies a disjoint out-reverse operation with a per-channel mask to a packed 32-bit ARGB
 * destination surface, scaling each destination channel by min(W, (W - Qs)/Da), where Qs is the
 * matching mask channel. compose visits every box of the clip row by row. It reads the mask at the
 * same offset from (dstX, dstY) and overwrites each destination pixel in place.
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
 * Implementation of "DisjointOutReverse" operator
 * <p/>
 * Res = D (cross) min(W, (W - Qs)/Da)
 * where Qs is the component-alpha mask value.
 */
public class ComposeDisjointOutReverse implements IComposer {

    /**
     * Read as packed ints with its width as the row stride, so it must be backed by DataBufferInt
     * or the cast in compose fails.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOutReverse(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX,
                        final int srcY, final int dstX, final int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        // A null clip means the whole drawable extent is composed.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (final Box box : dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // Surface pixel (x, y) pairs with mask pixel (x - dstX, y - dstY); the two indices
                // then move together along the row.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    final int dv = dstRawStorage[dstix];   // Destination pixel
                    final int mv = maskRawStorage[maskix]; // Mask pixel

                    // Calculate the destination's association coefficient FB.
                    // FB = min(W, (W - Qs)/Y)
                    // Where Y = Da is the destination's alpha channel.
                    int fbDiv = (dv >>> 24);
                    // A zero destination alpha gives MAX_VALUE, which the clamp below turns into
                    // 255, so that pixel's colour bytes pass through unchanged while its alpha
                    // stays 0. Example: Qs = 200 and Da = 128 give 255 * 55 / 128 = 109.
                    int fbA = (fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - (mv >>> 24))) / fbDiv);
                    int fbR = (fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - ((mv >>> 16) & 0xFF))) / fbDiv);
                    int fbG = (fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - ((mv >>> 8) & 0xFF))) / fbDiv);
                    int fbB = (fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - (mv & 0xFF))) / fbDiv);

                    // The factor is capped at 255, not subtracted, so a zero mask channel
                    // (quotient of at least 255) keeps that destination channel as it is.
                    fbA = (fbA > 255 ? 255 : fbA);
                    fbR = (fbR > 255 ? 255 : fbR);
                    fbG = (fbG > 255 ? 255 : fbG);
                    fbB = (fbB > 255 ? 255 : fbB);

                    int da, dr, dg, db;
                    // Adding 127 rounds the division by 255: with Da = 128 and FB = 109, (13952 +
                    // 127) / 255 = 55.
                    da = (dv >>> 24) * fbA + 127;
                    dr = ((dv >>> 16) & 0xFF) * fbR + 127;
                    dg = ((dv >>> 8) & 0xFF) * fbG + 127;
                    db = (dv & 0xFF) * fbB + 127;

                    // Divide by 255
                    da = da / 255;
                    dr = dr / 255;
                    dg = dg / 255;
                    db = db / 255;

                    // Write the result pixel.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
