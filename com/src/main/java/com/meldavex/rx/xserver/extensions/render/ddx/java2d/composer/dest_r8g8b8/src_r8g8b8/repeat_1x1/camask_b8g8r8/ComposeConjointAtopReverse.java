/*
 * Scales each channel of an r8g8b8 int surface by the matching byte of a per-channel mask. The
 * solid source colour is read, but its factor works out to zero for every mask value. compose
 * takes that colour from the first int of the source buffer and reads the mask's int array. It
 * uses the drawable's extents when no clip is passed and rewrites each clip box in place, with the
 * mask's origin at (dstX, dstY).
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

public class ComposeConjointAtopReverse implements IComposer {

    /**
     * Per-channel mask backed by a DataBufferInt, with its width as the row stride; its low byte
     * pairs with red and its third byte with blue.
     */
    private final BufferedImage maskImage;

    public ComposeConjointAtopReverse(final BufferedImage maskImage) {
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
                // dstY=5 and width 20 map pixel (12, 7) to mask index 42. Clip boxes must lie
                // inside the mask placed there.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {

                    final int dv = dstRawStorage[dstix];

                    final int mv = maskRawStorage[maskix];

                    int faDivR = (mv & 255);
                    int faDivG = (mv >>> 8 & 255);
                    int faDivB = (mv >>> 16 & 255);
                    // The quotient is 255*255 over the mask byte, with a byte of 0 sent to
                    // Integer.MAX_VALUE instead of dividing by zero. It is exactly 255 for m=255
                    // and larger for every smaller byte.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivB;

                    // Quotients above 255 become 0, and the only other one, 255, becomes 255 - 255
                    // = 0. So the source factor is 0 for every mask byte; e.g. m=128 gives 508,
                    // then 0.
                    if (faR > 255) {
                        faR = 0;
                    } else {
                        faR = 255 - faR;
                    }

                    if (faG > 255) {
                        faG = 0;
                    } else {
                        faG = 255 - faG;
                    }

                    if (faB > 255) {
                        faB = 0;
                    } else {
                        faB = 255 - faB;
                    }

                    // 255 * m / 255 is exactly m, at most 255, so the clamps below leave it
                    // unchanged and the destination factor equals the mask byte.
                    int fbR = 255 * (mv & 255) / 255;
                    int fbG = 255 * (mv >>> 8 & 255) / 255;
                    int fbB = 255 * (mv >>> 16 & 255) / 255;

                    if (fbR > 255) {
                        fbR = 255;
                    }

                    if (fbG > 255) {
                        fbG = 255;
                    }

                    if (fbB > 255) {
                        fbB = 255;
                    }

                    // With the source factor at 0, each channel is d times m over 255, rounded by
                    // the +127; e.g. d=100, m=128 gives (12800 + 127) / 255 = 50.
                    int dr = ((sv >>> 16 & 255) * faR + (dv >>> 16 & 255) * fbR + 127) / 255;
                    if (dr > 255) {
                        dr = 255;
                    }

                    int dg = ((sv >>> 8 & 255) * faG + (dv >>> 8 & 255) * fbG + 127) / 255;
                    if (dg > 255) {
                        dg = 255;
                    }

                    int db = ((sv & 255) * faB + (dv & 255) * fbB + 127) / 255;
                    if (db > 255) {
                        db = 255;
                    }

                    // The top byte is written as zero, dropping any alpha bits.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
