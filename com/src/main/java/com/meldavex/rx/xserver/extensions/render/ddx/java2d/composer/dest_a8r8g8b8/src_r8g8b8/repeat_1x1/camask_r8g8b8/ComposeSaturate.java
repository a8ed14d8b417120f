/*
 * Composites one source pixel through a per-channel mask onto a 32-bit ARGB destination buffer in
 * place, using the saturate operator. compose reads source pixel 0 once and walks each destination
 * clip box row by row, reading the mask relative to dstX/dstY. Per channel, the source colour is
 * scaled by the mask and then by min(255, 255*(255-destAlpha)/mask), which is 255 when the mask is
 * 0. The result is added to the destination colour and clamped at 255. Output alpha is always 255.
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
 * A: FbGen(srca, dsta, FbSaturateOp) R: FbGen(srcr, dstr, FbSaturateOp) G: FbGen(srcg, dstg, FbSaturateOp) B:
 * FbGen(srcb, dstb, FbSaturateOp)
 */
public class ComposeSaturate implements IComposer {

    private final BufferedImage maskImage;

    public ComposeSaturate(BufferedImage maskImage) {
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
        // The single source pixel is applied to every destination pixel; its alpha byte is not
        // read.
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
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // The mask bytes act as divisors for the source factor. Alpha uses 255, so faA
                    // is exactly 255 minus dest alpha.
                    int faDivA = 0xFF, faDivR = (mv >>> 16) & 0xFF, faDivG = (mv >>> 8) & 0xFF, faDivB = (mv) & 0xFF;
                    int faA, faR, faG, faB;

                    // Process Fa (Porter-Duff + Clipping) to produce final color vector, fb = 1
                    // fa = MIN(1, (1-da)/ma) per channel, 1 if ma = 0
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

                    int da, dr, dg, db;
                    // faA is exactly 255 minus dest alpha, so this sum is 255 for every pixel.
                    da = faA + (dv >>> 24);
                    if (da > 255) {
                        da = 255;
                    }

                    // The source channel is scaled by the mask with rounding, then weighted by fa,
                    // and the dest channel is added at full weight. Example: source red 100, mask
                    // red 200, faR 161, dest red 50. This gives 20127/255 = 78, then (78*161 +
                    // 12750 + 127)/255 = 25435/255 = 99.
                    dr = (((((sv >>> 16) & 0xFF) * ((mv >>> 16) & 0xFF) + 127) / 255) * faR + 255 * ((dv >>> 16) & 0xFF) + 127) / 255;
                    if (dr > 255) {
                        dr = 255;
                    }
                    dg = (((((sv >>> 8) & 0xFF) * ((mv >>> 8) & 0xFF) + 127) / 255) * faG + 255 * ((dv >>> 8) & 0xFF) + 127) / 255;
                    if (dg > 255) {
                        dg = 255;
                    }
                    db = (((((sv) & 0xFF) * ((mv) & 0xFF) + 127) / 255) * faB + 255 * ((dv) & 0xFF) + 127) / 255;
                    if (db > 255) {
                        db = 255;
                    }

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

                    dstix++;
                    maskix++;
                }
            }
        }

    }

}
