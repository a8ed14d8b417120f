/*
 * Blends one source color onto a 32-bit ARGB destination through a per-channel mask. The source
 * and the destination each get a factor computed from destination alpha and the mask. The
 * constructor keeps the mask image. compose resolves both buffers, then visits each box of the
 * clip region row by row, reading destination and mask pixels in step and overwriting each
 * destination pixel with the result. The source is first scaled by the mask channel and then by
 * its own factor.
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

public class ComposeDisjointXor implements IComposer {
    /**
     * Mask read straight from its int data buffer, with its width as the row stride and its first
     * pixel aligned to destination (dstX, dstY).
     */
    private final BufferedImage maskImage;

    public ComposeDisjointXor(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Only the first source pixel is used; its low byte is red and bits 16-23 are blue.
        int sv = srcRawStorage[0];

        DataBufferInt db = (DataBufferInt) maskImage.getData().getDataBuffer();
        int[] maskRawStorage = db.getData();
        int maskStride = maskImage.getWidth();

        // A null clip means the whole drawable extent.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // Example: dstX 10, dstY 5, maskStride 20, row 7 and box x1 12 give 2*20 + 2 = 42.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // The RENDER div macro
                    int faDivA = 255;
                    // The color factors divide by the mask channels, while the alpha divisor is
                    // fixed at 255.
                    int faDivR = (mv >>> 16) & 0xff;
                    int faDivG = (mv >>> 8) & 0xff;
                    int faDivB = (mv & 0xff);

                    // faA reduces exactly to 255 minus destination alpha. Example: destination
                    // alpha 200 and mask red 128 give faA 55 and faR 255*55/128 = 109. A mask
                    // channel of 0 yields Integer.MAX_VALUE, which is clamped to 255.
                    int faA = (255 * (255 - (dv >>> 24))) / faDivA;
                    int faR = (faDivR == 0 ? Integer.MAX_VALUE : ((255 * (255 - (dv >>> 24))) / faDivR));
                    int faG = (faDivG == 0 ? Integer.MAX_VALUE : ((255 * (255 - (dv >>> 24))) / faDivG));
                    int faB = (faDivB == 0 ? Integer.MAX_VALUE : ((255 * (255 - (dv >>> 24))) / faDivB));

                    // Clamping before the products below prevents int overflow from
                    // Integer.MAX_VALUE.
                    if (faA > 255)
                        faA = 255;
                    if (faR > 255)
                        faR = 255;
                    if (faG > 255)
                        faG = 255;
                    if (faB > 255)
                        faB = 255;

                    // The RENDER div macro
                    int fbDiv = (dv >>> 24);
                    // fbA is 0 unless destination alpha is 0, where it becomes 255; either way its
                    // product with destination alpha is 0. Example: alpha 200 and mask red 128
                    // give fbR 255*127/200 = 161.
                    int fbA = (fbDiv == 0 ? Integer.MAX_VALUE : ((0 / fbDiv)));
                    int fbR = (fbDiv == 0 ? Integer.MAX_VALUE : ((255 * (255 - ((mv >>> 16) & 0xff))) / fbDiv));
                    int fbG = (fbDiv == 0 ? Integer.MAX_VALUE : ((255 * (255 - ((mv >>> 8) & 0xff))) / fbDiv));
                    int fbB = (fbDiv == 0 ? Integer.MAX_VALUE : ((255 * (255 - (mv & 0xff))) / fbDiv));

                    if (fbA > 255)
                        fbA = 255;
                    if (fbR > 255)
                        fbR = 255;
                    if (fbG > 255)
                        fbG = 255;
                    if (fbB > 255)
                        fbB = 255;

                    // The RENDER mul_udivX macro
                    int da = 255 * faA + (dv >>> 24) * fbA;
                    // Because the destination term is always 0, da equals faA. Example: alpha 200
                    // gives (14025+127)/255 = 55.
                    da = (da + 0x7f) / 255;
                    if (da > 255) // sat(da)
                        da = 255;

                    // Example: source red 100, mask red 128, faR 109, destination red 50 and fbR
                    // 161. The scaled source is (12800+127)/255 = 50, then 5450 + 8050 = 13500,
                    // and (13500+127)/255 = 53.
                    int dr = ((((sv & 0xff) * faDivR + 0x7f) / 255) * faR) + ((dv >>> 16) & 0xff) * fbR;
                    dr = (dr + 0x7f) / 255;
                    if (dr > 255) // sat(dr)
                        dr = 255;

                    int dg = (((((sv >>> 8) & 0xff) * faDivG + 0x7f) / 255) * faG) + ((dv >>> 8) & 0xff) * fbG;
                    dg = (dg + 0x7f) / 255;
                    if (dg > 255) // sat(dg)
                        dg = 255;

                    int db2 = (((((sv >>> 16) & 0xff) * faDivB + 0x7f) / 255) * faB) + (dv & 0xff) * fbB;
                    db2 = (db2 + 0x7f) / 255;
                    if (db2 > 255) // sat(db2)
                        db2 = 255;

                    // Every channel is at most 255 here, so the shifted bytes do not overlap.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db2;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
