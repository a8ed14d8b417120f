/*
 * Composites a single source colour over a packed 32-bit ARGB destination through a per-channel
 * mask, scaling the destination term by the disjoint factor min(W, (W - Qs)/Da). The source colour
 * is taken once, from the first element of the source buffer. compose then visits every clip box
 * row by row and pairs each surface pixel with the mask pixel at the same offset from (dstX,
 * dstY). For each pixel it adds the masked source to the scaled destination, saturates the sum and
 * writes it back in place.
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
 * Implementation of "DisjointOver" operator
 * <p/>
 * ResA = Qs + Da (cross) min(W, (W - Qs)/Da)
 * ResC = Sc (cross) Qs + Dc (cross) min(W, (W - Qs)/Da)
 * The results are saturated at W.
 */
public class ComposeDisjointOver implements IComposer {

    /**
     * Read as packed ints with its width as the row stride, so it must be backed by DataBufferInt.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOver(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX,
                        final int srcY, final int dstX, final int dstY) {

        final IDDXDrawable surf_dd_drawable = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable stc_dd_drawable = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surf_buffer = surf_dd_drawable.getBuffer();

        final int[] surf_buffer_storage = (int[]) surf_buffer.getRawStorage();

        final int surf_buffer_stride = surf_buffer.getStorageStride();

        final ISurfaceBuffer stc_buffer = stc_dd_drawable.getBuffer();
        final int[] src_buffer_storage = (int[]) stc_buffer.getRawStorage();

        // This one pixel serves every destination pixel, and only its colour bytes are used; the
        // alpha term below treats the source alpha as W.
        final int sv = src_buffer_storage[0];

        final int[] maskBuffer = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            // Without a clip, the whole drawable extent is composed.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (final Box box : dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {

                int dst_ix = y * surf_buffer_stride + dx1;
                // The mask origin is aligned with (dstX, dstY), so surface pixel (x, y) reads mask
                // pixel (x - dstX, y - dstY).
                int mask_ix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, dst_ix++, mask_ix++) {
                    final int dv = surf_buffer_storage[dst_ix];
                    final int mv = maskBuffer[mask_ix];

                    // (W - Qs)/Da, clamped to W
                    int fbDiv = (dv >>> 24);
                    // A zero destination alpha gives MAX_VALUE, clamped to 255 below. For alpha it
                    // is then multiplied by Da = 0, so the result alpha equals the mask alpha.
                    // Example: Qs = 200 and Da = 128 give 255 * 55 / 128 = 109.
                    int fbA = (fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - (mv >>> 24))) / fbDiv);
                    int fbR = (fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - ((mv >>> 16) & 0xFF))) / fbDiv);
                    int fbG = (fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - ((mv >>> 8) & 0xFF))) / fbDiv);
                    int fbB = (fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - (mv & 0xFF))) / fbDiv);

                    fbA = (fbA > 255 ? 255 : fbA);
                    fbR = (fbR > 255 ? 255 : fbR);
                    fbG = (fbG > 255 ? 255 : fbG);
                    fbB = (fbB > 255 ? 255 : fbB);

                    int da, dr, dg, db;

                    // The first term is the opaque source alpha scaled by the mask alpha. Sums
                    // reach at most 130177, well inside int.
                    da = 255 * (mv >>> 24) + (dv >>> 24) * fbA + 127;
                    // Example: source red 100, mask red 200, destination red 200 and FB = 109 give
                    // (20000 + 21800 + 127) / 255 = 164.
                    dr = ((mv >>> 16) & 0xFF) * ((sv >>> 16) & 0xFF) + ((dv >>> 16) & 0xFF) * fbR + 127;
                    dg = ((mv >>> 8) & 0xFF) * ((sv >>> 8) & 0xFF) + ((dv >>> 8) & 0xFF) * fbG + 127;
                    db = (mv & 0xFF) * (sv & 0xFF) + (dv & 0xFF) * fbB + 127;

                    // Divide by 255
                    da = da / 255;
                    // With mask alpha 200, Da = 128 and FB = 109, the alpha is (51000 + 13952 +
                    // 127) / 255 = 255.
                    dr = dr / 255;
                    dg = dg / 255;
                    db = db / 255;

                    // Set precise saturation point.
                    da = (da > 255 ? 255 : da);
                    // Colour sums can pass 255. For example, mask red 200, source red 255,
                    // destination red 255 and FB = 109 give (51000 + 27795 + 127) / 255 = 309.
                    // Capping keeps each channel inside its byte, so the shifts cannot spill into
                    // the next channel.
                    dr = (dr > 255 ? 255 : dr);
                    dg = (dg > 255 ? 255 : dg);
                    db = (db > 255 ? 255 : db);

                    // Write the combined Source over Destination pixel.
                    surf_buffer_storage[dst_ix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
