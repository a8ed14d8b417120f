/*
 * Blends one solid colour into an r8g8b8 int surface through a per-channel mask, giving each
 * channel source times mask byte plus destination times 255 minus that byte. compose takes the
 * colour from the first int of the source buffer and reads the mask's int array. When no clip is
 * passed it uses the drawable's extents, and it rewrites each clip box in place with the mask's
 * origin at (dstX, dstY). For each pixel it first derives a source factor and a destination factor
 * per channel, then mixes the channels and repacks them.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointAtop implements IComposer {

    /**
     * Per-channel mask backed by a DataBufferInt, with its width as the row stride; its low byte
     * pairs with red, the next with green and the third with blue.
     */
    private final BufferedImage maskImage;

    public ComposeConjointAtop(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX,
            final int srcY, final int dstX, final int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();

        // The 1x1 repeating source supplies a single colour for every pixel.
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        final int sv = srcRawStorage[0];

        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (final Box box : dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();

            for (int y = dy1; y < dy2; ++y) {
                int dstix = y * dstStride + dx1;
                // Mask coordinates are destination coordinates minus (dstX, dstY); e.g. dstX=10,
                // dstY=5 and width 20 map destination pixel (12, 7) to mask index 2*20 + 2 = 42.
                // Boxes outside the mask so placed would index another row or leave the array.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {

                    final int dv = dstRawStorage[dstix];

                    final int mv = maskRawStorage[maskix];

                    int faDivR = (mv & 255);
                    int faDivG = (mv >>> 8 & 255);
                    int faDivB = (mv >>> 16 & 255);
                    // The source factor is 255*255 over the mask byte, with a byte of 0 sent to
                    // Integer.MAX_VALUE instead of dividing by zero. Because the byte is at most
                    // 255, the quotient is never below 255, so after the clamps below every factor
                    // is exactly 255: m=255 gives 255, and m=128 gives 508, clamped to 255.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivB;

                    if (faR > 255) {
                        faR = 255;
                    }

                    if (faG > 255) {
                        faG = 255;
                    }

                    if (faB > 255) {
                        faB = 255;
                    }

                    // 255 * m / 255 is exactly m, at most 255, so the else branch runs and the
                    // destination factor becomes 255 - m; e.g. m=128 gives 127.
                    int fbR = 255 * (mv & 255) / 255;
                    int fbG = 255 * (mv >>> 8 & 255) / 255;
                    int fbB = 255 * (mv >>> 16 & 255) / 255;

                    if (fbR > 255) {
                        fbR = 0;
                    } else {
                        fbR = 255 - fbR;
                    }

                    if (fbG > 255) {
                        fbG = 0;
                    } else {
                        fbG = 255 - fbG;
                    }

                    if (fbB > 255) {
                        fbB = 0;
                    } else {
                        fbB = 255 - fbB;
                    }

                    // The source is weighted by the mask byte, so the sum stays within 255*255 and
                    // the clamp only guards; the +127 rounds the division. Example s=200, d=100,
                    // m=128: (25600 + 12700 + 127) / 255 = 150.
                    int dr = ((sv >>> 16 & 255) * faDivR * faR / 255 + (dv >>> 16 & 255) * fbR + 127) / 255;
                    if (dr > 255) {
                        dr = 255;
                    }

                    int dg = ((sv >>> 8 & 255) * faDivG * faG / 255 + (dv >>> 8 & 255) * fbG + 127) / 255;
                    if (dg > 255) {
                        dg = 255;
                    }

                    int db = ((sv & 255) * faDivB * faB / 255 + (dv & 255) * fbB + 127) / 255;
                    if (db > 255) {
                        db = 255;
                    }

                    // The top byte is written as zero, so any alpha bits in the destination are
                    // dropped.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
