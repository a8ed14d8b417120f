/*
 * Replaces each pixel of an r8g8b8 int surface with one solid source colour, weighted per channel
 * by a mask; the old destination value is not read. compose takes the colour from the first int of
 * the source buffer and reads the mask's int array. It uses the drawable's extents when no clip is
 * passed and overwrites every pixel of each clip box, with the mask's origin at (dstX, dstY).
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointIn implements IComposer {

    /**
     * Per-channel mask backed by a DataBufferInt, with its width as the row stride; its low byte
     * weights red, the next green and the third blue.
     */
    private final BufferedImage maskImage;

    public ComposeConjointIn(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX,
            final int srcY, final int dstX, final int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();

        // The 1x1 repeating source supplies a single colour for every pixel.
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        final int sv = srcRawStorage[0];

        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (final Box box : dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();

            for (int y = dy1; y < dy2; ++y) {
                int dstix = y * dstStride + dx1;
                // Mask coordinates are destination coordinates minus (dstX, dstY); e.g. dstX=10,
                // dstY=5 and width 20 map pixel (12, 7) to mask index 2*20 + 2 = 42. Clip boxes
                // must lie inside the mask placed there.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {

                    final int mv = maskRawStorage[maskix];

                    int faDivR = (mv & 255);
                    int faDivG = (mv >>> 8 & 255);
                    int faDivB = (mv >>> 16 & 255);
                    // The factor is 255*255 over the mask byte, with a byte of 0 sent to
                    // Integer.MAX_VALUE instead of dividing by zero. Since the byte is at most 255
                    // the quotient is at least 255, so after the clamps below each factor is 255;
                    // e.g. m=128 gives 508, clamped to 255.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivB;

                    if (faR > 255) {
                        faR = 255;
                    }

                    if (faG > 255) {
                        faG = 255;
                    }

                    if (faB > 255) {
                        faB = 255;
                    }

                    // With fa at 255, each channel is the source weighted by its mask byte.
                    // Example s=200, m=128: (25600 + 127) / 255 = 100.
                    int dr = ((sv >>> 16 & 255) * faDivR * faR / 255 + 127) / 255;

                    int dg = ((sv >>> 8 & 255) * faDivG * faG / 255 + 127) / 255;

                    int db = ((sv & 255) * faDivB * faB / 255 + 127) / 255;

                    // Each sum is at most (255*255 + 127) / 255 = 255, so no clamp is needed; the
                    // top byte is written as zero.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
