/*
 * Applies the disjoint-out rule to an 8-bit alpha destination, using a 1x1 one-bit source and the
 * alpha byte of an A8R8G8B8 mask. For every pixel of each clip box, it reads the mask pixel at the
 * same offset from (dstX, dstY) and builds the factor min(1, (1 - Da) / Sa) in 0..255 units. The
 * result overwrites the destination byte in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/*
 * The default Porter-Duff "disjoint out" operator
 *
 * Dca = Sca.min(1, (1 - Da) / Sa)
 *
 */
public class ComposeDisjointOut implements IComposer {

    /**
     * Mask whose top byte gives per-pixel alpha; it must be backed by a DataBufferInt, or the cast
     * in compose fails.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOut(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        final byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();

        // Only bit 31 of the first source word is read, so sv is 0 or 1.
        final int sv = srcRawStorage[0] >>> 31;

        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (final Box box : dstClipOnSurface) {
            // This is ok as far as we deal with just one component.
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();

            // -- Compose ----------------------------------------------------

            for (int y = dy1; y < dy2; y++) {
                int dstix = (y * dstStride) + dx1;
                // The mask origin lies at (dstX, dstY): with dstX 10, dstY 5 and a box starting at
                // (12, 7), maskix starts at 2 * maskStride + 2.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    // -- Compose ----------------------------------------------

                    final byte dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    int faDivA = mv >>> 24;
                    // This is (1 - Da) / Sa scaled by 255; for example, dv 128 and mask alpha 200
                    // give 32385 / 200 = 161. Zero mask alpha stands for an infinite ratio.
                    int faA = (faDivA == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv & 0xff))) / faDivA;
                    // Clamping to 255 is the min(1, ...) step. For zero mask alpha it yields 255,
                    // but the product below then has faDivA 0 and gives 0.
                    faA = (faA > 255) ? 255 : faA;

                    // With sv 0 the result is always 0. With sv 1 it is faA scaled by the mask
                    // alpha, e.g. (200 * 161 + 127) / 255 = 126.
                    int da = (((sv * faDivA) * faA) + 127) / 255;

                    // Both factors are at most 255, so da stays within 0..255 and the byte cast
                    // keeps it exact.
                    dstRawStorage[dstix] = (byte) da;
                }
            }
        }
    }
}
