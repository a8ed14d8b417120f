/*
 * Composites each destination pixel over the single source pixel in place. Per channel, the
 * destination is kept at full weight and the mask-weighted source colour is added, scaled by one
 * minus destination alpha over source alpha times the mask channel. compose reads the source pixel
 * once and walks every box of the clip region row by row, or the drawable's extents when the clip
 * is null. It fetches the mask pixel at the destination position minus dstX and dstY. Factors are
 * clamped to 0..255, and sums are rounded and capped at 255 before packing.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_1x1.camask_r8g8b8;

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
 * Adds the destination to the 1x1 source colour, weighted by the mask and scaled by one minus
 * destination alpha over source alpha times mask, channel by channel.
 */
public class ComposeConjointOverReverse implements IComposer {

    /**
     * Component-alpha mask; the raster must be backed by a DataBufferInt, and its width is the row
     * stride.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOverReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, com.meldavex.rx.xserver.dix.region.Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable dddxDrawable = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable ssddxDrawable = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer buffer = dddxDrawable.getBuffer();

        final int[] dstRawStorage = (int[])buffer.getRawStorage();
        final int dstStride    = buffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = ssddxDrawable.getBuffer();
        final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();

        // 1x1 repeating source: a single pixel value
        final int sv = srcRawStorage[0];

        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix   = (y * dstStride + dx1);
                // Mask coordinates are destination coordinates minus dstX and dstY; the index then
                // steps along the row with the destination index.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix++];

                    int faA = 0;
                    int faR = 0;
                    int faG = 0;
                    int faB = 0;

                    // The divisors are the source alpha times each mask channel, and times 255 for
                    // alpha.
                    int faDivA = 255 * (sv >>> 24);
                    // Zero source alpha or a zero mask channel makes the divisor 0, which becomes
                    // MAX_VALUE and then factor 0, so that channel keeps only the destination.
                    int faDivR = (sv >>> 24) * ((mv >>> 16) & 0xFF);
                    int faDivG = (sv >>> 24) * ((mv >>> 8) & 0xFF);
                    int faDivB = (sv >>> 24) * ((mv >>> 0) & 0xFF);

                    // Multiplying by 65025 first keeps the integer quotient on the 0..255 scale;
                    // the largest numerator, 65025*255, still fits in an int.
                    faA = (faDivA == 0) ? Integer.MAX_VALUE : (65025 * (dv >>> 24) / faDivA);
                    faR = (faDivR == 0)  ? Integer.MAX_VALUE : (65025 * (dv >>> 24) / faDivR);
                    faG = (faDivG == 0)  ? Integer.MAX_VALUE : (65025 * (dv >>> 24) / faDivG);
                    faB = (faDivB == 0)  ? Integer.MAX_VALUE : (65025 * (dv >>> 24) / faDivB);

                    // Example: destination alpha 64, source alpha 255 and mask red 128 give
                    // 255*64/128 = 127, so faR = 128.
                    faA = (faA > 0xFF) ? 0 : (0xFF - faA);
                    faR = (faR > 0xFF) ? 0 : (0xFF - faR);
                    faG = (faG > 0xFF) ? 0 : (0xFF - faG);
                    faB = (faB > 0xFF) ? 0 : (0xFF - faB);


                    // Source alpha 255 over destination alpha 64 gives faA 191 and
                    // (48705+16320+127)/255 = 255.
                    int da = (((sv >>> 24) * faA + 255 * (dv >>> 24) + 127) / 255);
                    if (da > 0xFF) {
                        da = 0xFF;
                    }
                    // Colour sums can pass 255 when a colour byte exceeds its alpha. Destination
                    // alpha 0 with both reds and mask red 255 gives faR 255 and (65025+65025+127)/255 = 510,
                    // which is capped to 255.
                    int dr = (((((sv >>> 16) & 0xFF) * ((mv >>> 16) & 0xFF) + 127) / 255) * faR + 255 * ((dv >>> 16) & 0xFF) + 127) / 255;
                    if (dr > 0xFF) {
                        dr = 0xFF;
                    }
                    // Green and blue repeat the red computation with their own mask byte and
                    // factor.
                    int dg = (((((sv >>> 8) & 0xFF) * ((mv >>> 8) & 0xFF) + 127) / 255) * faG + 255 * ((dv >>> 8) & 0xFF) + 127) / 255;
                    if (dg > 0xFF) {
                        dg = 0xFF;
                    }
                    int db = (((((sv >>> 0) & 0xFF) * ((mv >>> 0) & 0xFF) + 127) / 255) * faB + 255 * ((dv >>> 0) & 0xFF) + 127) / 255;
                    if (db > 0xFF) {
                        db = 0xFF;
                    }

                    // The caps keep each channel within one byte, so the packed fields cannot
                    // overlap.
                    dstRawStorage[dstix] = ((da << 24) | (dr << 16) | (dg << 8) | db);
                }
            }
        }
    }
}
