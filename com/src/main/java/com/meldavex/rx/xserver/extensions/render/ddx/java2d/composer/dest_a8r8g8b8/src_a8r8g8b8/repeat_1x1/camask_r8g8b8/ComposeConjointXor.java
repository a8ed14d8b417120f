/*
 * Composes one source colour through a per-channel mask onto the destination surface, overwriting
 * destination pixels in place. compose takes the first int of the source storage as the colour,
 * then walks each box of the clip region row by row, pairing each destination pixel with the mask
 * pixel at the same offset from (dstX, dstY). For each channel it derives a source factor fa from
 * the destination alpha and a destination factor fb from the source alpha, both scaled by the mask
 * channel. It then adds source times fa to destination times fb, rounding and clamping each
 * channel.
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

public class ComposeConjointXor implements IComposer {

    /**
     * Read through a DataBufferInt cast, with its width as the row stride, so an image not backed
     * by ints fails the cast in compose. Its pixel (0, 0) lines up with destination point (dstX,
     * dstY).
     */
    private final BufferedImage maskImage;

    public ComposeConjointXor(BufferedImage maskImage) {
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
        // The cast assumes int storage. dstStride counts ints per row and turns (x, y) into an
        // array index.
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Only index 0 is read, so the same source colour is applied to every destination pixel.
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
                // Box x2 and y2 are exclusive. Example: stride 640, mask width 20, y 10, dx1 5,
                // dstX 3 and dstY 8 give dstix 6405 and maskix 42.
                int dstix = y * dstStride + dx1;
                int maskix = ((y - dstY) * maskStride + (dx1 - dstX));
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    final int dv = dstRawStorage[dstix];  //destination pixel value
                    final int mv = maskRawStorage[maskix];  //mask pixel value
                    // faDivA puts 255 where a mask channel goes, so faA reduces to
                    // 255*dstAlpha/srcAlpha. A zero src alpha makes all four divisors 0.
                    int faDivA = 0xFF * (sv >>> 24);
                    int faDivR = (sv >>> 24) * ((mv >>> 16) & 0xFF);
                    int faDivG = (sv >>> 24) * ((mv >>> 8) & 0xFF);
                    int faDivB = (sv >>> 24) * (mv & 0xFF);
                    // Each fa channel ends as 255 - min(255, 255*255*dstAlpha/(srcAlpha*maskChannel)).
                    // A zero divisor maps to MAX_VALUE, which skips the division and leaves fa at 0.
                    // Example: src alpha 255 and dst alpha 128 with mask red 255 give faR 127; with
                    // mask red 64 it gives 510, so faR is 0.
                    int faA = ((faDivA == 0) ? Integer.MAX_VALUE : ((65025 * (dv >>> 24)) / faDivA));
                    int faR = ((faDivR == 0) ? Integer.MAX_VALUE : ((65025 * (dv >>> 24)) / faDivR));
                    int faG = ((faDivG == 0) ? Integer.MAX_VALUE : ((65025 * (dv >>> 24)) / faDivG));
                    int faB = ((faDivB == 0) ? Integer.MAX_VALUE : ((65025 * (dv >>> 24)) / faDivB));
                    faA = (faA > 0xFF) ? 0 : 0xFF - faA;
                    faR = (faR > 0xFF) ? 0 : 0xFF - faR;
                    faG = (faG > 0xFF) ? 0 : 0xFF - faG;
                    faB = (faB > 0xFF) ? 0 : 0xFF - faB;
                    // Each fb channel ends as 255 - min(255, srcAlpha*maskChannel/dstAlpha), and as 0
                    // when dst alpha is 0. Example: src and dst alpha 255 with mask red 100 give fbR
                    // 155.
                    int fbDiv = dv >>> 24;
                    // fbA also puts 255 in place of the mask channel, giving 255 - min(255,
                    // 255*srcAlpha/dstAlpha).
                    int fbA = ((fbDiv == 0) ? Integer.MAX_VALUE : (255 * (sv >>> 24)) / fbDiv);
                    int fbR = ((fbDiv == 0) ? Integer.MAX_VALUE : (((sv >>> 24) * (mv >>> 16 & 0xff)) / fbDiv));
                    int fbG = ((fbDiv == 0) ? Integer.MAX_VALUE : (((sv >>> 24) * (mv >>> 8 & 0xff)) / fbDiv));
                    int fbB = ((fbDiv == 0) ? Integer.MAX_VALUE : (((sv >>> 24) * (mv & 0xff)) / fbDiv));
                    fbA = (fbA > 0xFF) ? 0 : 0xFF - fbA;
                    fbR = (fbR > 0xFF) ? 0 : 0xFF - fbR;
                    fbG = (fbG > 0xFF) ? 0 : 0xFF - fbG;
                    fbB = (fbB > 0xFF) ? 0 : 0xFF - fbB;
                    // a
                    int da = ((sv >>> 24) * faA + (dv >>> 24) * fbA + 0x7F) / 0xFF;
                    // A sum above 255 would spill past its 8 bits when packed.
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
                    // Packs the four clamped channels as a8r8g8b8 over the old destination pixel.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
