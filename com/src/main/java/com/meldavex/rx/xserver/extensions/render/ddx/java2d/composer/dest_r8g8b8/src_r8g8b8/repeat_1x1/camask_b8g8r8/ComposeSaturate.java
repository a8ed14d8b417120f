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

/**
 * Adds the single source pixel, weighted and gated per channel by the mask, to the destination. The mask holds
 * red in its low byte and blue in bits 16-23.
 */
public class ComposeSaturate implements IComposer {
    private final BufferedImage maskImage;

    public ComposeSaturate (final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        // Specific variation of this composer - retrieve the source value ONCE.
        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int srcRawStorage[] = (int[]) srcBuffer.getRawStorage();
        // Every output pixel reads this one source value, so srcX and srcY are not used.
        final int sv = srcRawStorage[0];

        final int maskRawStorage[] = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (final Box box : dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask origin is (dstX, dstY). Clip boxes must lie inside the mask placed
                // there, or the index leaves the row or the array.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    final int faDivR = mv & 0xff;
                    final int faDivG = (mv >>> 8) & 0xff;
                    final int faDivB = (mv >>> 16) & 0xff;

                    // Special case, division by zero maxes the multiplication out.
                    // The destination has no alpha channel, so its inverse alpha is zero.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : (0 / faDivR);
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : (0 / faDivG);
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : (0 / faDivB);

                    // The factor is 255 where the mask channel is 0 and 0 elsewhere. Clamping
                    // first keeps Integer.MAX_VALUE out of the multiply below, where it would
                    // overflow.
                    if (faR > 255) { faR = 255; }
                    if (faG > 255) { faG = 255; }
                    if (faB > 255) { faB = 255; }

                    // The source is weighted by the mask, so with a mask channel of 0 it adds
                    // nothing. With a nonzero mask channel the factor is 0. Either way the result
                    // stays exactly d, because 127/255 truncates to 0.
                    int dr = (((sv >>> 16) & 0xff) * faDivR * faR / 255 + 255 * ((dv >>> 16) & 0xff) + 127) / 255;
                    if (dr > 255) { dr = 255; }

                    int dg = (((sv >>> 8) & 0xff) * faDivG * faG / 255 + 255 * ((dv >>> 8) & 0xff) + 127) / 255;
                    if (dg > 255) { dg = 255; }

                    int db = ((sv & 0xff) * faDivB * faB / 255 + 255 * (dv & 0xff) + 127) / 255;
                    if (db > 255) { db = 255; }

                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
