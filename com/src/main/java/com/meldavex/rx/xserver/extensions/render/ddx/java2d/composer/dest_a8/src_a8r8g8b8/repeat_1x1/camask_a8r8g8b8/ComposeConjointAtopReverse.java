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
 * Conjoint atop-reverse for an 8-bit alpha destination. The source alpha is the source pixel's
 * alpha times the mask alpha. The source factor is the inverted destination/source ratio, and the
 * destination factor is the source/destination ratio capped at 255.
 */
public class ComposeConjointAtopReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointAtopReverse(final BufferedImage maskImage) {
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

        // getData copies the mask, so reads come from a snapshot. The mask image must be
        // int-backed.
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

                    final int srcAlpha = ((srcPixel >>> 24) * (maskPixel >>> 24) + 0x7f) / 0xff;
                    // A zero source alpha maps to MAX_VALUE, which the next line turns into a
                    // source factor of 0.
                    int srcFactor = srcAlpha == 0 ? Integer.MAX_VALUE : (0xff * (dstPixel & 0xFF) / srcAlpha);
                    // A ratio of 255 or more gives 0. A ratio of 127 gives 128.
                    srcFactor = srcFactor > 0xFF ? 0x0 : 0xFF - srcFactor;

                    final int dstAlpha = dstPixel & 0xFF;
                    // A zero destination alpha gives 255 after clamping, but the destination term
                    // is then 0 anyway.
                    int dstFactor = dstAlpha == 0 ? Integer.MAX_VALUE : (0xff * srcAlpha / dstAlpha);
                    if (dstFactor > 0xFF)
                        dstFactor = 0xFF;

                    // With srcA 200, dstA 64 and maskA 128, the source alpha is 100, srcFactor is
                    // 255 - 163 = 92 and dstFactor is min(398, 255) = 255. This gives (9200 +
                    // 16320 + 127) / 255 = 100.
                    int resultAlpha = (srcAlpha * srcFactor + (dstPixel & 0xff) * dstFactor + 0x7f) / 0xff;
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
