/*
 * Composes one source colour through a per-channel mask onto the destination surface, overwriting
 * each pixel in place. The first int of the source storage supplies the colour. The clip region,
 * or the drawable extents when none is given, is walked box by box, with the mask indexed relative
 * to (dstX, dstY). The source factor fa comes from the destination's transparency (255 minus its
 * alpha) and is inverted. The destination factor fb comes from 255*255 minus source alpha times
 * the mask channel, divided by destination alpha, and is clamped. Both factors feed a rounded,
 * clamped sum per channel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointAtop implements IComposer {

    /**
     * Read as int-backed data with its width as row stride. Its origin lines up with destination
     * point (dstX, dstY).
     */
    private final BufferedImage maskImage;

    public ComposeDisjointAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture,
                        final Picture dstPicture,
                        Region dstClipOnSurface,
                        int srcX,
                        int srcY,
                        final int dstX,
                        final int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The cast assumes int storage. dstStride is ints per row.
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Only index 0 of the source is read, so one colour is applied everywhere.
        final int sv = srcRawStorage[0];
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();
        // With no clip given, the whole drawable extents are composed.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box : dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();
            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // Box x2 and y2 are exclusive. Example: dst stride 640, mask width 20, y 10, dx1
                // 5, dstX 3 and dstY 8 give dstix 6405 and maskix 42.
                int maskix = ((y - dstY) * maskStride + (dx1 - dstX));
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    final int dv = dstRawStorage[dstix];  //destination pixel value
                    final int mv = maskRawStorage[maskix];  //mask pixel value
                    // faDivA puts 255 where a mask channel goes, so faA depends only on the two
                    // alphas. A zero src alpha zeroes all four divisors.
                    int faDivA = 0xFF * (sv >>> 24);
                    int faDivR = (sv >>> 24) * ((mv >>> 16) & 0xFF);
                    int faDivG = (sv >>> 24) * ((mv >>> 8) & 0xFF);
                    int faDivB = (sv >>> 24) * (mv & 0xFF);
                    // Each fa channel ends as 255 - min(255, 255*255*(255-dstAlpha)/(srcAlpha*
                    // maskChannel)). A zero divisor gives 0. Example: dst alpha 255 makes the numerator 0, so
                    // fa is 255 wherever the mask channel is nonzero.
                    int faA = ((faDivA == 0) ? Integer.MAX_VALUE : ((65025 * (0xFF - (dv >>> 24))) / faDivA));
                    int faR = ((faDivR == 0) ? Integer.MAX_VALUE : ((65025 * (0xFF - (dv >>> 24))) / faDivR));
                    int faG = ((faDivG == 0) ? Integer.MAX_VALUE : ((65025 * (0xFF - (dv >>> 24))) / faDivG));
                    int faB = ((faDivB == 0) ? Integer.MAX_VALUE : ((65025 * (0xFF - (dv >>> 24))) / faDivB));
                    faA = (faA > 0xFF) ? 0 : 0xFF - faA;
                    faR = (faR > 0xFF) ? 0 : 0xFF - faR;
                    faG = (faG > 0xFF) ? 0 : 0xFF - faG;
                    faB = (faB > 0xFF) ? 0 : 0xFF - faB;
                    int fbDiv = dv >>> 24;
                    // fbA is 255*(255-srcAlpha)/dstAlpha. When dst alpha is 0 it becomes
                    // MAX_VALUE, which the clamp below turns into 255.
                    int fbA = ((fbDiv == 0) ? Integer.MAX_VALUE : (0xFF * (0xFF - (sv >>> 24))) / fbDiv);
                    // The fb colour channels are min(255, (255*255-srcAlpha*maskChannel)/dstAlpha):
                    // clamped, not inverted like fa. Example: dst alpha 128 with mask red 0 gives
                    // 508, so 255; mask red 255 with src alpha 255 gives 0.
                    int fbR = ((fbDiv == 0) ? Integer.MAX_VALUE : ((65025 - (sv >>> 24) * (mv >>> 16 & 0xff)) / fbDiv));
                    int fbG = ((fbDiv == 0) ? Integer.MAX_VALUE : ((65025 - (sv >>> 24) * (mv >>> 8 & 0xff)) / fbDiv));
                    int fbB = ((fbDiv == 0) ? Integer.MAX_VALUE : ((65025 - (sv >>> 24) * (mv & 0xff)) / fbDiv));
                    // fbA example: src alpha 255 makes the numerator 0, so fbA is 0 and the
                    // destination alpha drops out of da.
                    fbA = fbA > 0xFF ? 0xFF : fbA;
                    fbR = fbR > 0xFF ? 0xFF : fbR;
                    fbG = fbG > 0xFF ? 0xFF : fbG;
                    fbB = fbB > 0xFF ? 0xFF : fbB;
                    // a
                    int da = ((sv >>> 24) * faA + (dv >>> 24) * fbA + 0x7F) / 0xFF;
                    // Both terms can reach 255*255, so the sum can pass 255 and must be capped
                    // before packing.
                    if (da > 0xFF)
                        da = 0xFF;
                    // r
                    int dr = (((((sv >>> 16) & 0xFF) * ((mv >>> 16) & 0xFF) + 0x7F) / 0xFF) * faR + ((dv >>> 16) & 0xFF) * fbR + 0x7F) / 0xFF;
                    if (dr > 0xFF)
                        dr = 0xFF;
                    // g
                    int dg = (((((sv >>> 8) & 0xFF) * ((mv >>> 8) & 0xFF) + 0x7F) / 0xFF) * faG + ((dv >>> 8) & 0xFF) * fbG + 0x7F) / 0xFF;
                    if (dg > 0xFF)
                        dg = 0xFF;
                    // b
                    int db = ((((sv & 0xFF) * (mv & 0xFF) + 0x7F) / 0xFF) * faB + (dv & 0xFF) * fbB + 0x7F) / 0xFF;
                    if (db > 0xFF)
                        db = 0xFF;
                    // Writes the packed a8r8g8b8 result over the destination pixel it was computed
                    // from.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
