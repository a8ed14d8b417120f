/*
 * Scales each destination pixel, channel by channel, by a component-alpha mask, with a source term
 * that the factor arithmetic reduces to zero. compose reads the source pixel at index 0 and walks
 * each box of the clip region, or of the drawable's extents when there is no clip. It reads the
 * mask relative to (dstX, dstY). Per channel it derives fa and fb from the mask value m, forms s *
 * fa + d * fb, rounds by adding 127 before dividing by 255, clamps, and writes the packed result
 * back in place.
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
 * PictOpConjointAtopReverse
 * Fa = max(1 - Ad / As, 0)
 * Fb = min(1, As / Ad)
 * Dc = Cs Fa + Cd Fb */
public class ComposeConjointAtopReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointAtopReverse(BufferedImage maskImage) {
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
                // Mask pixel (0,0) lines up with destination (dstX, dstY), so each clip box must
                // lie inside the mask placed there.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int faDivR = ((mv >>> 16) & 0x000000ff);
                    int faDivG = ((mv >>> 8) & 0x000000ff);
                    int faDivB = ((mv) & 0x000000ff);

                    // m = 0 takes the 0x7fffffff branch, so there is no division by zero.
                    // Otherwise 255 * 255 / m is 255 for m = 255 and at least 256 for m up to 254
                    // (65025 / 254 = 256).
                    int faR = faDivR == 0 ? 0x7fffffff : 255 * 255 / faDivR;
                    int faG = faDivG == 0 ? 0x7fffffff : 255 * 255 / faDivG;
                    int faB = faDivB == 0 ? 0x7fffffff : 255 * 255 / faDivB;

                    // Values above 255 map to 0, and exactly 255 maps to 255 - 255 = 0. By the
                    // cases above, fa is 0 for every mask value, so the source colour adds nothing
                    // to the result.
                    faR = faR > 255 ? 0 : 255 - faR;
                    faG = faG > 255 ? 0 : 255 - faG;
                    faB = faB > 255 ? 0 : 255 - faB;

                    int fbDiv = 255;
                    // 255 * m / 255 equals m, so fb is the mask channel itself and the clamps
                    // below never change it.
                    int fbR = 255 * ((mv >>> 16) & 0x000000ff) / 255;
                    int fbG = 255 * ((mv >>> 8) & 0x000000ff) / 255;
                    int fbB = 255 * ((mv) & 0x000000ff) / 255;

                    if (fbR > 255) {
                        fbR = 255;
                    }
                    if (fbG > 255) {
                        fbG = 255;
                    }
                    if (fbB > 255) {
                        fbB = 255;
                    }

                    // With fa at 0 this is (d * m + 127) / 255. For example, d = 200 and m = 128
                    // give (25600 + 127) / 255 = 100. The largest sum, 65025 + 127, still divides
                    // to 255.
                    int dr = (((sv >>> 16) & 0x000000ff) * faR + ((dv >>> 16) & 0x000000ff) * fbR + 127) / 255;
                    if (dr > 255) {
                        dr = 255;
                    }
                    int dg = (((sv >>> 8) & 0x000000ff) * faG + ((dv >>> 8) & 0x000000ff) * fbG + 127) / 255;
                    if (dg > 255) {
                        dg = 255;
                    }
                    int db = ((sv & 0x000000ff) * faB + (dv & 0x000000ff) * fbB + 127) / 255;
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
