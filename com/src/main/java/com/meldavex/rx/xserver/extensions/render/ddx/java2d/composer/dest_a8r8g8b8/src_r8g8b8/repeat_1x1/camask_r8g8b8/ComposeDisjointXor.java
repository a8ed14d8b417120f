/*
 * Composites one source pixel through a per-channel mask onto a 32-bit ARGB destination buffer in
 * place, using the disjoint-xor blend factors. compose reads source pixel 0 once and walks each
 * destination clip box row by row, reading the mask relative to dstX/dstY. For each pixel it
 * computes two per-channel factors. The source factor is min(255, 255*(255-destAlpha)/mask), which
 * is 255 when the mask is 0. The dest factor is min(255, 255*(255-mask)/destAlpha), which is 255
 * when dest alpha is 0. The source colour, first scaled by the mask, is then blended with the
 * destination using these factors.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_1x1.camask_r8g8b8;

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
 * <src> <mask> <dest>
 *
 * A: FbGen(srca, dsta, FbDisjointXorOp) R: FbGen(srcr, dstr, FbDisjointXorOp) G: FbGen(srcg, dstg,
 * FbDisjointXorOp) B: FbGen(srcb, dstb, FbDisjointXorOp)
 */
public class ComposeDisjointXor implements IComposer {

    private final BufferedImage maskImage;

    public ComposeDisjointXor(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        // Get the surface and buffers
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int srcRawStorage[] = (int[]) srcBuffer.getRawStorage();
        // The single source pixel stands for every destination pixel; its alpha byte is not read.
        int sv = srcRawStorage[0];

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // Mask index 0 lines up with destination pixel (dstX, dstY), and the mask stride
                // is its width. Clip boxes must fall inside the mask at that offset.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // The per-channel divisors are the mask bytes themselves and are reused below
                    // to scale the source colour. Alpha uses 255, so faA works out to exactly 255
                    // minus dest alpha.
                    int faDivA = 0xFF, faDivR = (mv >>> 16) & 0xFF, faDivG = (mv >>> 8) & 0xFF, faDivB = (mv) & 0xFF;
                    int faA, faR, faG, faB;
                    int fbDiv;
                    int fbA, fbR, fbG, fbB;

                    // Process Fa, Fb (Porter-Duff + Clipping) to produce final color vector
                    // fa = MIN(1, (1-da)/ma) per channel, 1 if ma = 0
                    // fb = MIN(1, (1-ma)/da) per channel, 1 if da = 0
                    // only need da (dv >>> 24) and the mask channels of mv

                    // MIN( (1-da)/ma,
                    faA = ((255 * (255 - (dv >>> 24))) / faDivA);
                    faR = faDivR == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivR;
                    faG = faDivG == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivG;
                    faB = faDivB == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivB;

                    // ,1)
                    if (faA > 255) {
                        faA = 255;
                    }
                    if (faR > 255) {
                        faR = 255;
                    }
                    if (faG > 255) {
                        faG = 255;
                    }
                    if (faB > 255) {
                        faB = 255;
                    }

                    // MIN( (1-ma)/da,
                    fbDiv = (dv >>> 24);
                    // fbA is 0 whenever dest alpha is nonzero, and 255 after the clamp when dest
                    // alpha is 0. With dest alpha 128 and mask red 200, fbR = 255*55/128 = 109.
                    fbA = fbDiv == 0 ? Integer.MAX_VALUE : (0 / fbDiv);
                    fbR = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - ((mv >>> 16) & 0xFF))) / fbDiv;
                    fbG = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - ((mv >>> 8) & 0xFF))) / fbDiv;
                    fbB = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - (mv & 0xFF))) / fbDiv;

                    // ,1)
                    if (fbA > 255) {
                        fbA = 255;
                    }
                    if (fbR > 255) {
                        fbR = 255;
                    }
                    if (fbG > 255) {
                        fbG = 255;
                    }
                    if (fbB > 255) {
                        fbB = 255;
                    }

                    // DisjointXor(Sa, Da, Sc, Dc) = Sca*Fa + Dca*Fb
                    // A : (255*faA + dv8888a*fbA)/255
                    // R : (svr*mr/255*faR + dv8888r*fbR)/255
                    // G : (svg*mg/255*faG + dv8888g*fbG)/255
                    // B : (svb*mb/255*faB + dv8888b*fbB)/255

                    int da, dr, dg, db;
                    // With nonzero dest alpha this gives 255 minus dest alpha, for example 127 for
                    // dest alpha 128. With dest alpha 0, both factors are 255 and the result is
                    // 255.
                    da = ((255 * faA) + ((dv >>> 24) * fbA) + 127) / 255;
                    if (da > 255) {
                        da = 255;
                    }

                    // The source channel is first multiplied by the mask with rounding, then
                    // weighted by fa, and the dest channel is weighted by fb. Example: source red
                    // 100, mask red 200, dest red 200, faR 161, fbR 109. The source term is
                    // 20127/255 = 78, and (78*161 + 200*109 + 127)/255 = 34485/255 = 135.
                    dr = (((((sv >>> 16) & 0xFF) * faDivR + 127) / 255) * faR + ((dv >>> 16) & 0xFF) * fbR + 127) / 255;
                    if (dr > 255) {
                        dr = 255;
                    }
                    dg = (((((sv >>> 8) & 0xFF) * faDivG + 127) / 255) * faG + ((dv >>> 8) & 0xFF) * fbG + 127) / 255;
                    if (dg > 255) {
                        dg = 255;
                    }
                    db = (((((sv) & 0xFF) * faDivB + 127) / 255) * faB + ((dv) & 0xFF) * fbB + 127) / 255;
                    if (db > 255) {
                        db = 255;
                    }

                    // Each channel is clamped to 0..255 before packing, so the fields do not spill
                    // into each other.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

                    dstix++;
                    maskix++;
                }
            }
        }

    }

}
