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
 * The default Porter-Duff "out reverse" operator
 *
 * Dca = Dca.(1 - Sa)
 *
 *      g = 1, s = (1 - Sa)
 */
public class ComposeOutReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeOutReverse(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Only the destination and mask are read. Every destination alpha inside the clip is scaled by
     * 1 - mask alpha.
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

        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            // With no clip the whole drawable is composed.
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
                // The mask index is the destination position shifted by (dstX, dstY), with the
                // image width as row length.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    // -- Compose ----------------------------------------------

                    final byte dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    // With sv 1, full mask alpha gives 0 and clears the destination; zero mask
                    // alpha or sv 0 leaves it unchanged.
                    final int fbA = 255 - sv * (mv >>> 24);

                    // Example: sv 1, dv 200, mask alpha 64 gives (200 * 191 + 127) / 255 = 150.
                    int da = (((dv & 0xff) * fbA) + 127) / 255;

                    dstRawStorage[dstix] = (byte) da;
                }
            }
        }
    }
}
