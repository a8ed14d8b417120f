/*
 * Xor-blends one colour from a 1x1 repeating B8G8R8 source with an A8R8G8B8 surface through a
 * per-channel R8G8B8 mask, and writes in place. For each pixel of each clip box it derives two
 * factors per channel. The source factor fa comes from the destination alpha over the mask
 * channel, and the destination factor fb from the mask channel over the destination alpha. It then
 * adds both scaled terms, rounds and clamps each channel, and packs the pixel back. The mask's
 * top-left sits at (dstX, dstY) on the surface.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_1x1.camask_r8g8b8;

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
 * Conjoint Xor with a per-channel mask. The source is scaled by its mask channel and by
 * 1 - dstAlpha/maskChannel, and the destination by 1 - maskChannel/dstAlpha, each floored at 0.
 */
public class ComposeConjointXor implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointXor(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface,
                        final int srcX, final int srcY, final int dstX, final int dstY) {

        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // 1x1 repeating source: its single pixel covers the whole area
        final int sv = srcRawStorage[0];

        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // Mask rows are stepped with the image width as stride.
        final int maskStride = maskImage.getWidth();

        // With no clip, the whole drawable extent is composed.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (final Box box : dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = (y * dstStride) + dx1;
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    final int faDivA = 255;
                    // Each mask channel serves as the source alpha for its colour channel, and
                    // alpha uses a fixed 255.
                    final int faDivR = (mv >>> 16) & 0xFF;
                    final int faDivG = (mv >>> 8) & 0xFF;
                    final int faDivB = mv & 0xFF;

                    int faA = (255 * (dv >>> 24)) / faDivA;
                    // A zero mask channel gives MAX_VALUE, which becomes factor 0 below, so that
                    // channel takes no source.
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivR;
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivG;
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivB;

                    // faA is 255*dA/255 = dA, never above 255, so faA always ends as 255 - dA.
                    faA = faA > 255 ? 0 : 255 - faA;
                    faR = faR > 255 ? 0 : 255 - faR;
                    faG = faG > 255 ? 0 : 255 - faG;
                    faB = faB > 255 ? 0 : 255 - faB;

                    final int fbDiv = dv >>> 24;
                    // A zero dA gives MAX_VALUE and then fb 0. fbA is 0 for every dA, because
                    // 65025/dA is at least 255.
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * 255) / fbDiv;
                    int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * ((mv >>> 16) & 0xFF)) / fbDiv;
                    int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * ((mv >>> 8) & 0xFF)) / fbDiv;
                    int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (mv & 0xFF)) / fbDiv;

                    fbA = fbA > 255 ? 0 : 255 - fbA;
                    fbR = fbR > 255 ? 0 : 255 - fbR;
                    fbG = fbG > 255 ? 0 : 255 - fbG;
                    fbB = fbB > 255 ? 0 : 255 - fbB;

                    // Because fbA is 0, da is (255*(255 - dA) + 127)/255 = 255 - dA. For example,
                    // dA 200 leaves alpha 55.
                    int da = (((255 * faA) + ((dv >>> 24) * fbA)) + 127) / 255;
                    if (da > 255) da = 255;

                    // Example: dA 128, mask red 64 and destination red 100. faR = 255*128/64 =
                    // 510, which exceeds 255, so faR is 0. fbR = 16320/128 = 127, which becomes
                    // 128. So dr = (12800 + 127)/255 = 50 whatever the source red.
                    int dr = (((((sv & 0xFF) * faDivR + 127) / 255 * faR) + (((dv >>> 16) & 0xFF) * fbR)) + 127) / 255;
                    if (dr > 255) dr = 255;

                    int dg = ((((((sv >>> 8) & 0xFF) * faDivG + 127) / 255 * faG) + (((dv >>> 8) & 0xFF) * fbG)) + 127) / 255;
                    if (dg > 255) dg = 255;

                    int db = ((((((sv >>> 16) & 0xFF) * faDivB + 127) / 255 * faB) + ((dv & 0xFF) * fbB)) + 127) / 255;
                    if (db > 255) db = 255;

                    // After the clamps each channel lies in 0..255, so the shifted bytes never
                    // overlap.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
