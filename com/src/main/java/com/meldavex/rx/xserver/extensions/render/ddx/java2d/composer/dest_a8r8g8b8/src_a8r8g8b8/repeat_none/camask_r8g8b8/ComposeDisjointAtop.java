/*
 * Composes a source picture onto a destination picture through a per-channel mask, rewriting
 * covered destination pixels in place. compose reads both pictures' int arrays, moves a negative
 * source origin into the destination offset, clips every destination clip box to the source extent
 * and blends pixel by pixel in row order. For each channel, the source term (source times mask)
 * and the destination term are each scaled by their own factor, summed, rounded and clamped to
 * 255.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_none.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Disjoint Atop composer. The source, weighted by the mask, has a factor from the destination's
 * transparency over the source alpha times the mask, and the destination a factor from the
 * complement of source alpha times the mask over the destination alpha.
 */
public class ComposeDisjointAtop implements IComposer {
    /**
     * Only the red, green and blue bytes of its pixels are read. Alpha is blended with 255 as its
     * mask.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        int sv, dv;
        if (dstClipOnSurface == null) {dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());}

        int faDivA, faDivR, faDivG, faDivB;
        int faA, faR, faG, faB;

        int fbDiv;
        int fbA, fbR, fbG, fbB;


        // Shifting a negative source origin into the destination keeps source row and column
        // offsets at or above 0 once the boxes are clamped below.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Each clip box is narrowed to the source area shifted by this offset. For example, srcX
        // 0, dstX 13, a source 20 wide and translation 0 limit x to [13, 33). A box outside that
        // range yields no iterations.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            if (dx1 < srcX + toDestX) {
                dx1 = srcX + toDestX;
            }
            if (dy1 < srcY + toDestY) {
                dy1 = srcY + toDestY;
            }
            if (dx2 > srcX2 + toDestX) {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > srcY2 + toDestY) {
                dy2 = srcY2 + toDestY;
            }

            for (int y = dy1; y < dy2; y++) {
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				// Mask offsets count from (dstX, dstY), using the mask image's width as stride.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++) {
					sv = srcRawStorage[srcix];
					dv = dstRawStorage[dstix];

					int mv = maskRawStorage[maskix];

                    // With source alpha 0, every divisor and every fa is 0. Every fb quotient is
                    // then at least 255 (or MAX_VALUE when destination alpha is 0) and clamps to
                    // 255, so the pixel is rewritten unchanged.
                    faDivA = (255 * (sv >>> 24));
                    faDivR = (sv >>> 24) * ((mv >>> 16) & 0xFF);
					faDivG = (sv >>> 24) * ((mv >>>  8) & 0xFF);
					faDivB = (sv >>> 24) * (mv & 0xFF);

                    // Factors are 255 - 65025*(255-dstAlpha)/(srcAlpha*mask), or 0 when the divisor
                    // is 0 or the quotient exceeds 255. For example, alpha 155 with source alpha
                    // 255 and mask red 200 gives 127, so faR = 128.
                    faA = faDivA == 0 ? Integer.MAX_VALUE : 65025 * (255 - (dv >>> 24)) / faDivA;
                    faR = faDivR == 0 ? Integer.MAX_VALUE : 65025 * (255 - (dv >>> 24)) / faDivR;
					faG = faDivG == 0 ? Integer.MAX_VALUE : 65025 * (255 - (dv >>> 24))  / faDivG;
					faB = faDivB == 0 ? Integer.MAX_VALUE : 65025 * (255 - (dv >>> 24))  / faDivB;
					// A transparent destination is left as it was too. With destination alpha 0,
					// the quotient 65025*255/(srcAlpha*mask) is at least 255, so every fa is 0,
					// while every fb is 255.
					faA = (faA > 255) ? 0 : 255 - faA;
					faR = (faR > 255) ? 0 : 255 - faR;
					faG = (faG > 255) ? 0 : 255 - faG;
					faB = (faB > 255) ? 0 : 255 - faB;

                    // Unlike the source factors, these clamp to 255 rather than being subtracted
                    // from 255, so a zero destination alpha makes every fb 255. For example, alpha
                    // 200 with source alpha 255 and mask red 100 gives 255*155/200 = 197, while
                    // alpha 128 with source alpha 255 and mask red 64 gives 380, clamped to 255.
                    fbDiv = dv >>> 24;

                    fbA = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (255 - (sv >>> 24)) / fbDiv;
					fbR = fbDiv == 0 ? Integer.MAX_VALUE : (65025 - (sv >>> 24) * ((mv >>> 16) & 0xFF)) / fbDiv;
					fbG = fbDiv == 0 ? Integer.MAX_VALUE : (65025 - (sv >>> 24) * ((mv >>> 8) & 0xFF)) / fbDiv;
					fbB = fbDiv == 0 ? Integer.MAX_VALUE  : (65025 - (sv >>> 24) * (mv & 0xFF)) / fbDiv;
                    fbA = (fbA > 255) ? 255 : fbA;
					fbR = (fbR > 255) ? 255 : fbR;
					fbG = (fbG > 255) ? 255 : fbG;
					fbB = (fbB > 255) ? 255 : fbB;

                    // With destination alpha 255, source alpha 255 and mask 255, faA is 255 and
                    // fbA 0. So da = (65025 + 127) / 255 = 255, and each colour channel becomes
                    // the source value.
                    int da = (((sv >>> 24)) * faA + (dv >>> 24) * fbA + 127) / 255;
                    if (da > 255) {
                        da = 255;
                    }
					// The source channel times the mask is rounded to 0..255 before faR applies.
					// The final +127 rounds the division by 255 to nearest.
					int dr =  ((((((sv >>> 16)&0xFF) * ((mv >>> 16) & 0xFF) + 127) / 255) * faR + ((dv >>> 16) &0xFF) * fbR + 127) / 255);
                    // This clamp is reached, for example, with destination alpha 255, source alpha
                    // 100, mask red 100 and both reds 255. Then faR is 255, fbR is 55025 / 255 =
                    // 215 and the source term is 100, so the sum is (25500 + 54825 + 127) / 255 =
                    // 315.
                    if (dr > 255) {
                        dr = 255;
                    }
					int dg =  ((((((sv >>> 8)&0xFF) * ((mv >>> 8) & 0xFF) + 127) / 255) * faG + ((dv >>> 8) &0xFF) * fbG + 127) / 255);
                    if (dg > 255) {
                        dg = 255;
                    }
					int db = (((((sv & 0xFF) * (mv & 0xFF) + 127) / 255)) * faB + (dv & 0xFF) * fbB + 127) / 255;
                    if (db > 255) {
                        db = 255;
                    }
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg <<  8) | db;

					srcix++;
					dstix++;
					maskix++;
				}
			}
        }
    }
}
