/*
 * Composes a source picture onto a destination picture through a per-channel mask, writing results
 * straight back into the destination's int array. compose looks up both backing arrays, moves a
 * negative source origin into the destination offset, narrows each destination clip box to the
 * source extent and blends each covered pixel once. Where the destination alpha is large next to
 * source alpha times mask, the source factor drops to 0 and the destination stays as it was.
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
 * Same pixel walk as the other camask composers. Here the source is weighted by the mask, its
 * factor depends on the source alpha times the mask, and the destination always keeps full weight
 * 255.
 */
public class ComposeConjointOverReverse implements IComposer {
    /**
     * Its red, green and blue bytes weight the colour channels. Alpha is blended with 255 as its
     * mask.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOverReverse(BufferedImage maskImage) {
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
        // A null clip means the whole extent of the destination drawable.
        if (dstClipOnSurface == null) {dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());}

        int faDivA, faDivR, faDivG, faDivB;
        int faA, faR, faG, faB;


        // Together with the box clamps below, this keeps the source row and column offsets (y -
        // toDestY, dx1 - toDestX) at or above 0.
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
				// Mask offsets count from (dstX, dstY), with the mask image's width as stride.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++) {
					sv = srcRawStorage[srcix];
					dv = dstRawStorage[dstix];

					int mv = maskRawStorage[maskix];

                    // The alpha divisor uses 255 as its mask. A zero source alpha zeroes all four
                    // divisors, so every factor is 0 and the pixel is rewritten unchanged. For
                    // example, destination red 50 gives dr = (0 + 12750 + 127) / 255 = 50. The
                    // largest product, 65025 * 255, stays well inside int range.
                    faDivA = (255 * (sv >>> 24));
                    faDivR = (sv >>> 24) * ((mv >>> 16) & 0xFF);
					faDivG = (sv >>> 24) * ((mv >>>  8) & 0xFF);
					faDivB = (sv >>> 24) * (mv & 0xFF);

                    // Each factor is 255 - 65025*dstAlpha/(srcAlpha*mask), or 0 when the divisor is
                    // 0 or the quotient exceeds 255. For example, alpha 100 with source alpha 255
                    // and mask red 200 gives 127, so faR = 128.
                    faA = faDivA == 0 ? Integer.MAX_VALUE : 65025 * (dv >>> 24) / faDivA;
                    faR = faDivR == 0 ? Integer.MAX_VALUE : 65025 * (dv >>> 24) / faDivR;
					faG = faDivG == 0 ? Integer.MAX_VALUE : 65025 * (dv >>> 24) / faDivG;
					faB = faDivB == 0 ? Integer.MAX_VALUE : 65025 * (dv >>> 24) / faDivB;
					faA = (faA > 255) ? 0 : 255 - faA;
					faR = (faR > 255) ? 0 : 255 - faR;
					faG = (faG > 255) ? 0 : 255 - faG;
					faB = (faB > 255) ? 0 : 255 - faB;

                    // Destination alpha keeps weight 255, so the sum can pass 255 and is clamped.
                    // The +127 rounds the division by 255 to nearest.
                    int da = (((sv >>> 24)) * faA + (255 * (dv >>> 24)) + 127) / 255;
                    if (da > 255) {
                        da = 255;
                    }
					// The source channel is first multiplied by the mask and rounded back to
					// 0..255, then scaled by its factor. With source red 200, mask red 200, faR
					// 128 and destination red 50: (40000 + 127) / 255 = 157, then (20096 + 12750 +
					// 127) / 255 = 129.
					int dr =  ((((((sv >>> 16) & 0xFF) * ((mv >>> 16) & 0xFF) + 127) / 255) * faR + (255 * ((dv >>> 16)& 0xFF)) + 127) / 255);
                    // The same source over destination red 255 gives 334, so this clamp is
                    // reached.
                    if (dr > 255) {
                        dr = 255;
                    }
					int dg =  ((((((sv >>>  8) & 0xFF) * ((mv >>>  8) & 0xFF) + 127) / 255) * faG + (255 * ((dv >>>  8)& 0xFF)) + 127) / 255);
                    if (dg > 255) {
                        dg =255;
                    }
					int db = ((((((sv) & 0xFF) * ((mv) & 0xFF) + 127) / 255) * faB + (255 * ((dv) & 0xFF)) + 127) / 255);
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
