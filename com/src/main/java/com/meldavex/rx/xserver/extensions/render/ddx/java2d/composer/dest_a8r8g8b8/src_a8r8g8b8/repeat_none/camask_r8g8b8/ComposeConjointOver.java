/*
 * Blends a source picture onto a destination picture through a per-channel mask image, rewriting
 * covered destination pixels in place in the destination's int array. The source counts at full
 * weight. The destination is scaled by a factor that shrinks as source alpha times mask grows
 * relative to destination alpha. compose fetches both backing arrays, folds a negative source
 * origin into the destination offset, trims each destination clip box to the source extent and
 * visits every remaining pixel once, row by row.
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

public class ComposeConjointOver implements IComposer {
    /**
     * Only the red, green and blue bytes of each mask pixel are read, each weighting the matching
     * colour channel.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOver(BufferedImage maskImage) {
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

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride= maskImage.getWidth();

        int sv, dv;
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        int fbDiv;
        int fbA, fbR, fbG, fbB;


        // A negative source origin moves the destination start by the same amount. For example,
        // srcX -3 with dstX 10 becomes srcX 0, dstX 13, so source columns never go below 0.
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

        // Maps source coordinates to destination ones. Each box below is trimmed to the source
        // span shifted by it, and a box left empty (dx1 >= dx2 or dy1 >= dy2) writes nothing.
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
				// The mask is addressed from the destination start (dstX, dstY), not from the
				// source, with the image width as its row stride.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++) {
					sv = srcRawStorage[srcix];
					dv = dstRawStorage[dstix];

					int mv = maskRawStorage[maskix];

                    // The unsigned shift gives alpha 0..255 even when the pixel's top bit is set.
                    fbDiv = dv >>> 24;

                    // A zero destination alpha gives MAX_VALUE, which the next step turns into
                    // factor 0. For example, alpha 128 with source alpha 255 and mask red 64 gives
                    // 255*64/128 = 127, so fbR = 128.
                    fbA = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (sv >>> 24)) / fbDiv;
					fbR = fbDiv == 0 ? Integer.MAX_VALUE : (sv >>> 24) * ((mv >>> 16) & 0xFF) / fbDiv;
					fbG = fbDiv == 0 ? Integer.MAX_VALUE : (sv >>> 24) * ((mv >>> 8) & 0xFF) / fbDiv;
					fbB = fbDiv == 0 ? Integer.MAX_VALUE : (sv >>> 24) * (mv & 0xFF) / fbDiv;
					fbA = (fbA > 255) ? 0 : 255 - fbA;
					fbR = (fbR > 255) ? 0 : 255 - fbR;
					fbG = (fbG > 255) ? 0 : 255 - fbG;
					fbB = (fbB > 255) ? 0 : 255 - fbB;

					// Source alpha counts at weight 255, so the sum can reach 510 before the
					// clamp, and +127 rounds the division by 255 to nearest. With source alpha
					// 255, destination alpha 128 and fbA 0, da = (65025 + 127) / 255 = 255.
					int da = (255 * (sv >>> 24) + (dv >>> 24) * fbA + 127) / 255;
                    if (da > 255) {
                        da = 255;
                    }

					// The source colour is weighted by the mask alone. With mask red 64, source
					// red 200, destination red 100 and fbR 128, dr = (12800 + 12800 + 127) / 255 =
					// 100.
					int dr = (((mv >>> 16) & 0xFF) * ((sv >>> 16)&0xFF) + ((dv >>> 16) &0xFF) * fbR + 127) / 255;
                    if (dr > 255) {
                        dr =255;
                    }

					int dg = (((mv >>> 8) & 0xFF) * ((sv >>> 8)&0xFF) + ((dv >>> 8) &0xFF) * fbG + 127) / 255;
                    if (dg > 255) {
                        dg =255;
                    }

					int db = ((mv & 0xFF) * (sv & 0xFF) + (dv & 0xFF) * fbB + 127) / 255;
                    if (db > 255) {
                        db =255;
                    }


                    // Every channel is at most 255 after its clamp, so none spills into its
                    // neighbour's byte.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg <<  8) | db;

					srcix++;
					dstix++;
					maskix++;
				}
			}
        }
    }
}
