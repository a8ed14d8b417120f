/*
 * Composes the atop operator into an 8-bit alpha destination from a 1x1 repeating ARGB source and
 * an int-packed mask held by the instance. compose reads the one source pixel, then walks each
 * clip box row by row. For each pixel it scales source alpha by mask alpha, blends the result with
 * the destination alpha and writes it back in place. A null clip covers the whole drawable.
 */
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

public class ComposeAtop implements IComposer {

    /**
     * Packed-int ARGB mask read on each compose call; only each pixel's top (alpha) byte enters
     * the blend.
     */
    private final BufferedImage maskImage;

    public ComposeAtop(final BufferedImage maskImage) {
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

        // getData copies the image into a new Raster, so each call reads a snapshot; the cast
        // needs an int-backed image or it throws ClassCastException.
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
                // Mask pixel (0,0) lies on destination (dstX, dstY). With dstX 10, dstY 5, mask
                // width 100 and a box starting at (12, 7), the index is 2*100 + 2 = 202.
                int maskIndex = (y - dstY) * maskStride + (boxX1 - dstX);

                for (int x = boxX1; x < boxX2; x++) {

                    final byte dstPixel = dstRawStorage[dstIndex];
                    final int maskPixel = maskRawStorage[maskIndex];

                    // Masking with 0xFF turns the signed byte back into 0..255, so a stored 200
                    // reads as 200, not -56.
                    final int srcFactor = dstPixel & 0xFF;
                    // The source alpha is the source pixel's alpha times the mask alpha.
                    final int srcAlpha = ((srcPixel >>> 24) * (maskPixel >>> 24) + 0x7f) / 0xff;
                    // Since srcA*dstA + dstA*(255 - srcA) is exactly 255*dstA, the blend below
                    // returns the old destination alpha for every mask value.
                    final int dstFactor = 0xFF - srcAlpha;

                    // Adding 0x7f rounds to nearest. With srcA 255, dstA 128 and maskA 64 this
                    // gives (8192 + 24448 + 127) / 255 = 128.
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
