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
 * Conjoint atop for an 8-bit alpha destination. Both factors are ratios between destination alpha
 * and source alpha times mask alpha, clamped to 0..255.
 */
public class ComposeConjointAtop implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointAtop(final BufferedImage maskImage) {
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
                    // A zero source alpha maps to Integer.MAX_VALUE, which is only compared and
                    // then clamped to 255, so it never reaches a multiplication. The division
                    // truncates.
                    int srcFactor = srcAlpha == 0 ? Integer.MAX_VALUE : 0xff * (dstPixel & 0xFF) / srcAlpha;
                    if (srcFactor > 0xFF)
                        srcFactor = 0xFF;
                    int dstAlpha = dstPixel & 0xFF;
                    // A zero destination alpha yields MAX_VALUE here, which makes the destination
                    // factor 0.
                    int dstFactor = dstAlpha == 0 ? Integer.MAX_VALUE : (0xff * srcAlpha / dstAlpha);
                    // A ratio above 255 becomes factor 0, and a ratio of exactly 255 also gives 0.
                    dstFactor = dstFactor > 0xFF ? 0x0 : 0xFF - dstFactor;

                    // With srcA 255, dstA 128 and maskA 64, the source alpha is 64, srcFactor is
                    // min(510, 255) = 255 and dstFactor is 255 - 127 = 128. This gives (16320 +
                    // 16384 + 127) / 255 = 128.
                    int resultAlpha = (srcAlpha * srcFactor + (dstPixel & 0xff) * dstFactor + 0x7f) / 0xff;
                    // The clamp keeps a rounded sum within the byte cast.
                    if (resultAlpha > 0xff)
                        resultAlpha = 0xff;

                    dstRawStorage[dstIndex] = (byte) resultAlpha;

                    dstIndex++;
                    maskIndex++;
                }
            }
        }
    }
}
