/*
 * Blends a single source colour into the destination under a component-alpha mask, per channel, as
 * s * m + d * (255 - m), divided by 255 and rounded. compose reads the source pixel at index 0
 * once. It then walks each box of the clip region, or of the drawable's extents when there is no
 * clip, indexing the destination by its stride and the mask relative to (dstX, dstY). For each
 * pixel it derives a source factor and a destination factor from each mask channel, combines them
 * with the source and destination channels, and writes the packed red, green and blue back in
 * place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1.camask_r8g8b8;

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
 * PictOpConjointAtop
 * Fa = min(1, Ad / As)
 * Fb = max(1 - As / Ad, 0)
 * Dc = Cs Fa + Cd Fb */
public class ComposeConjointAtop implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointAtop(BufferedImage maskImage) {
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
        int sv = srcRawStorage[0]; // There is only one source pixel for this reduction.

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // We have to treat destination as exact if the clip is null...
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask is indexed from (dstX, dstY), so each clip box must fall inside the
                // mask rectangle placed there.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];


                    int faDivR = ((mv >>> 16) & 0x000000ff);
                    int faDivG = ((mv >>> 8) & 0x000000ff);
                    int faDivB = ((mv) & 0x000000ff);

                    // A mask channel m of 0 takes the 0x7fffffff branch so nothing is divided by
                    // zero. Any m from 1 to 255 gives 255 * 255 / m of at least 255 (m = 255 gives
                    // exactly 255). The clamp below therefore sets fa to 255 for every mask value.
                    int faR = faDivR == 0 ? 0x7fffffff : 255 * 255 / faDivR;
                    int faG = faDivG == 0 ? 0x7fffffff : 255 * 255 / faDivG;
                    int faB = faDivB == 0 ? 0x7fffffff : 255 * 255 / faDivB;

                    if (faR > 255) {
                        faR = 255;
                    }
                    if (faG > 255) {
                        faG = 255;
                    }
                    if (faB > 255) {
                        faB = 255;
                    }

                    int fbDiv = 255;
                    // 255 * m / 255 is exactly m, so this never exceeds 255 and the next step
                    // always takes 255 - m.
                    int fbR = 255 * ((mv >>> 16) & 0x000000ff) / 255;
                    int fbG = 255 * ((mv >>> 8) & 0x000000ff) / 255;
                    int fbB = 255 * ((mv) & 0x000000ff) / 255;

                    fbR = fbR > 255 ? 0 : 255 - fbR;
                    fbG = fbG > 255 ? 0 : 255 - fbG;
                    fbB = fbB > 255 ? 0 : 255 - fbB;

                    // The source is weighted by the mask, so the terms stay within 255 and the
                    // clamp only guards. For example, source 100 with Fa 255 and mask 64, plus dest
                    // 200 with Fb = 191, gives (6400 + 38200 + 127) / 255 = 175.
                    int dr = (((sv >>> 16) & 0x000000ff) * faDivR * faR / 255 + ((dv >>> 16) & 0x000000ff) * fbR + 127) / 255;
                    // The sum is at most 255 * 255 + 127 = 65152, which divides to 255. A zero
                    // mask channel gives (d * 255 + 127) / 255 = d, leaving the destination
                    // channel unchanged.
                    if (dr > 255) {
                        dr = 255;
                    }
                    int dg = (((sv >>> 8) & 0x000000ff) * faDivG * faG / 255 + ((dv >>> 8) & 0x000000ff) * fbG + 127) / 255;
                    if (dg > 255) {
                        dg = 255;
                    }
                    int db = ((sv & 0x000000ff) * faDivB * faB / 255 + (dv & 0x000000ff) * fbB + 127) / 255;
                    if (db > 255) {
                        db = 255;
                    }

                    // The packed value has no top byte, so bits above red in the old pixel are
                    // cleared.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db);
                }
            }
        }
    }
}
