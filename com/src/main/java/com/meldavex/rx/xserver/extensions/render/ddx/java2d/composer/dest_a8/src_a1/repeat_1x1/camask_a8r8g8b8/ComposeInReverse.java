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
 * The default Porter-Duff "in reverse" operator
 *
 * Dca = s.Dca
 *
 *      g = 1, s = Sa
 */
public class ComposeInReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeInReverse(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * The source picture is not read; each destination alpha is scaled by mask alpha alone.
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

        // A null clip means the whole drawable is composed.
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
                // The destination is a byte array with one element per pixel, and dstStride is the
                // row length in elements.
                int dstix = (y * dstStride) + dx1;
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    // -- Compose ----------------------------------------------

                    final byte dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    // Mask alpha sits in the top byte of the A8R8G8B8 int, and >>> keeps it in
                    // 0..255. The source alpha is the source bit times it.
                    final int fbA = sv * (mv >>> 24);

                    // This is a rounded multiply: (128 * 128 + 127) / 255 = 64. Also 255 * 255
                    // rounds back to 255, so no clamp is needed.
                    int da = (((dv & 0xff) * fbA) + 127) / 255;

                    dstRawStorage[dstix] = (byte) da;
                }
            }
        }
    }
}
