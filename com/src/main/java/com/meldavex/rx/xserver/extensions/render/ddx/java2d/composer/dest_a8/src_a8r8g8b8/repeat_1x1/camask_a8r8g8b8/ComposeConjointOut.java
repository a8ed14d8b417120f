package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Conjoint out for an 8-bit alpha destination. Only the source term is written, weighted by the
 * inverted ratio of destination alpha to source alpha times mask alpha.
 */
public class ComposeConjointOut implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointOut(final BufferedImage maskImage) {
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

        // The 1x1 repeating source supplies a single pixel for the whole area
        final int srcPixel = srcRawStorage[0];

        // getData copies the mask, so this array is a snapshot. The mask image must be int-backed.
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            final int boxX1 = box.getX1();
            final int boxY1 = box.getY1();
            final int boxX2 = box.getX2();
            final int boxY2 = box.getY2();

            for (int y = boxY1; y < boxY2; y++) {

                int dstIndex = y * dstStride + boxX1;
                // The mask is anchored at (dstX, dstY), and clip boxes must stay inside it.
                int maskIndex = (y - dstY) * maskStride + (boxX1 - dstX);

                for (int x = boxX1; x < boxX2; x++) {

                    final byte dstPixel = dstRawStorage[dstIndex];
                    final int maskPixel = maskRawStorage[maskIndex];

                    // The source alpha is the source pixel's alpha times the mask alpha.
                    final int srcAlpha = ((srcPixel >>> 24) * (maskPixel >>> 24) + 0x7f) / 0xff;
                    // A zero source alpha maps to MAX_VALUE, so the source factor and the result
                    // become 0.
                    int srcFactor = srcAlpha == 0 ? Integer.MAX_VALUE : 0xff * (dstPixel & 0xFF) / srcAlpha;
                    // A ratio of 255 or more gives 0, so a destination at least as opaque as the
                    // source alpha clears the pixel.
                    srcFactor = srcFactor > 0xFF ? 0x0 : (0xFF - srcFactor);

                    // With srcA 255, dstA 64 and maskA 128, srcFactor is 255 - 127 = 128, giving
                    // (16384 + 127) / 255 = 64.
                    int resultAlpha = (srcAlpha * srcFactor + 0x7f) / 0xff;
                    dstRawStorage[dstIndex] = (byte) resultAlpha;

                    dstIndex++;
                    maskIndex++;
                }
            }
        }
    }
}
