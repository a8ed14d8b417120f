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
 * Dca = Dca.max(1 - (1 - Sa) / Da, 0)
 *
 *      g = 1
 */
public class ComposeDisjointInReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeDisjointInReverse(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Only destination alpha bytes inside the clip change; the source picture is not read.
     */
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

        // Mask alpha is the top byte of each int pixel, so the mask image must be int-backed.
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
                // The mask is placed at (dstX, dstY); clip boxes must lie inside it or this index
                // leaves the array.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    // -- Compose ----------------------------------------------

                    final byte dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    final int fbDiv = dv & 0xff;
                    // A zero destination means an infinite ratio, which the next line maps to 0.
                    // Example: sv 1, dv 200, mask alpha 128 gives 32385 / 200 = 161, so the
                    // factor is 94. With sv 0 the ratio is above 255 unless dv is 255.
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * (mv >>> 24))) / fbDiv;
                    fbA = (fbA > 255) ? 0 : (255 - fbA);

                    // Rounded divide by 255: (200 * 94 + 127) / 255 = 74.
                    int da = (((dv & 0xff) * fbA) + 127) / 255;

                    dstRawStorage[dstix] = (byte) da;
                }
            }
        }
    }
}
