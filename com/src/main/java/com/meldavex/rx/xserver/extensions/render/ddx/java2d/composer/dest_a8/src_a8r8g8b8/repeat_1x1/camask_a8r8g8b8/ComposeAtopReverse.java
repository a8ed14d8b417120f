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
 * Uses the same pixel walk as ComposeAtop with the factors swapped. The source is weighted by the
 * inverse destination alpha and the destination by the source alpha times the mask alpha.
 */
public class ComposeAtopReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeAtopReverse(final BufferedImage maskImage) {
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

        // getData copies the mask image, so reads come from a snapshot. The mask must be
        // int-backed for the cast to succeed.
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
                // Mask coordinates are relative to (dstX, dstY), so clip boxes must fall inside
                // the mask.
                int maskIndex = (y - dstY) * maskStride + (boxX1 - dstX);

                for (int x = boxX1; x < boxX2; x++) {

                    final byte dstPixel = dstRawStorage[dstIndex];
                    final int maskPixel = maskRawStorage[maskIndex];

                    // The byte is signed, so it is masked with 0xFF before being subtracted from
                    // 255.
                    final int srcFactor = 0xFF - (dstPixel & 0xFF);
                    // The source alpha is the source pixel's alpha times the mask alpha.
                    final int srcAlpha = ((srcPixel >>> 24) * (maskPixel >>> 24) + 0x7f) / 0xff;
                    final int dstFactor = srcAlpha;

                    // With srcA 200, dstA 100 and maskA 50 the source alpha is 39, and this gives
                    // (39*155 + 100*39 + 127) / 255 = 39.
                    int resultAlpha = (srcAlpha * srcFactor + (dstPixel & 0xff) * dstFactor + 0x7f) / 0xff;
                    if (resultAlpha > 0xff)
                        resultAlpha = 0xff;

                    // The cast keeps the low 8 bits. Values above 127 are stored as negative bytes
                    // and are read back through & 0xFF.
                    dstRawStorage[dstIndex] = (byte) resultAlpha;

                    dstIndex++;
                    maskIndex++;
                }
            }
        }
    }
}
