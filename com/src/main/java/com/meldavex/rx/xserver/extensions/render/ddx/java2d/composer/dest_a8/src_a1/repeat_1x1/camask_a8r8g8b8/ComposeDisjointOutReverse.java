/*
 * Applies the disjoint-out-reverse rule to an 8-bit alpha destination: each covered destination
 * alpha is scaled by min(1, (1 - Sa) / Da). Sa is the 1x1 source bit times the mask's alpha byte.
 * The clip region, or the whole drawable when none is given, is walked box by box and row by row,
 * reading the mask at the same offset from (dstX, dstY) and overwriting each destination byte in
 * place.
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
 * The default Porter-Duff "disjoint out reverse" operator
 *
 * Dca = Dca.min(1, (1 - Sa) / Da)
 *
 */
public class ComposeDisjointOutReverse implements IComposer {

    /**
     * Mask read as A8R8G8B8 ints; only the top alpha byte of each is used.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOutReverse(final BufferedImage maskImage) {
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
        // The 1x1 source is one bit, the top bit of its first word.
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
                // The destination holds one byte per pixel, so the stride is a byte count per row
                // and y * stride + x indexes a pixel.
                int dstix = (y * dstStride) + dx1;
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    // -- Compose ----------------------------------------------

                    final byte dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    final int fbDiv = dv & 0xff;
                    // A zero destination leaves fbA at the clamp of 255, but the product below is
                    // then 0 anyway. Example: sv 1, dv 100, mask alpha 200 gives 255 * 55 / 100 =
                    // 140.
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * (mv >>> 24))) / fbDiv;
                    // The clamp is the min(1, ...) step, so the destination never grows. With sv 0
                    // the ratio is 65025 / dv, which is at least 255, so fbA is 255 and the pixel
                    // keeps its value.
                    fbA = (fbA > 255) ? 255 : fbA;

                    // Continuing the example above, (100 * 140 + 127) / 255 = 55; the + 127 rounds
                    // to the nearest value instead of truncating.
                    int da = (((dv & 0xff) * fbA) + 127) / 255;

                    // The result is at most dv, so it fits the byte.
                    dstRawStorage[dstix] = (byte) da;
                }
            }
        }
    }
}
