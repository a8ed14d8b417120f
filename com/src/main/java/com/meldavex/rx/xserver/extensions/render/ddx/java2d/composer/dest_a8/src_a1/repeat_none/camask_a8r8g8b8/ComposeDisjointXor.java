/*
 * Blends a 1-bit source onto an 8-bit alpha destination surface in place using a disjoint-xor
 * rule, with each pixel weighted by the alpha byte of an ARGB mask image. compose gets the raw
 * arrays of source, destination and mask, uses the full drawable when no clip is given, and shifts
 * negative source coordinates onto the destination offset. It clips each region box to the
 * translated source extent and visits the box row by row. For each pixel it computes a source
 * factor from destination alpha, a destination factor from masked source coverage, and writes the
 * rounded, clamped sum.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_none.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * OP_DISJOINT_XOR
 * src:        A1       ( 1 bits)
 * dst:        A8       ( 8 bits)
 * ----------------------------------
 * fa = if (Ma > 0)
 *          min((1 - Da) / Ma, 1)
 *      else
 *          1
 * fb = if (Da > 0)
 *          min((1 - Sa * Ma) / Da, 1)
 *      else
 *          1
 * Da = min(Sa * Ma * fa + Da * fb, 1)
 */
public class ComposeDisjointXor implements IComposer {
    /**
     * The ARGB mask; its alpha byte scales the source bit, and its width is used as the row
     * stride.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointXor(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Converts an int-word stride into a bit stride, because source pixels are single bits.
        final int srcStride = srcBuffer.getStorageStride() << 5;

        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // Folds negative source offsets into the destination offset so that source indexing never
        // starts before column or row 0.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        final int toDestX = (dstX - srcX);
        final int toDestY = (dstY - srcY);

        for (final Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Intersects the box with the source rectangle in destination coordinates; if the
            // intersection is empty, no pixels are touched.
            if (dx1 < (srcX + toDestX)) dx1 = (srcX + toDestX);
            if (dy1 < (srcY + toDestY)) dy1 = (srcY + toDestY);
            if (dx2 > (srcX2 + toDestX)) dx2 = (srcX2 + toDestX);
            if (dy2 > (srcY2 + toDestY)) dy2 = (srcY2 + toDestY);

            for (int y = dy1; y < dy2; y++) {
                int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                int dstix = (y * dstStride) + dx1;
                // Mask coordinates are relative to the adjusted dstX, dstY.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    // Selects bit 31 - (srcix & 31) of word srcix >> 5, so pixel 0 of a row is the
                    // high bit of its first word.
                    int sv = ((srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1F))) & 0x1); // Src alpha
                    int dv = (int)dstRawStorage[dstix]; // Dst alpha
                    int mv = maskRawStorage[maskix]; // Mask alpha value

                    {
                        // With zero mask alpha the source factor is clamped to 255, but the term
                        // it scales is then 0 because faDivA is 0.
                        int faA = 0, faDivA = mv >>> 24;
                        if (faDivA == 0) {
                            faA = Integer.MAX_VALUE;
                        } else {
                            faA = ((255 * (255 - (dv & 0xFF))) / faDivA);
                        }
                        if (faA > 255) { faA = 255; }

                        // With zero destination alpha the destination factor is clamped to 255 and
                        // multiplies 0, so the result is the masked source alpha alone.
                        int fbA = 0, fbDiv = dv & 0xFF;
                        if (fbDiv == 0) {
                            fbA = Integer.MAX_VALUE;
                        } else {
                            fbA = ((255 * (255 - sv * (mv >>> 24))) / fbDiv);
                        }
                        if (fbA > 255) { fbA = 255; }
                        // Example: sv 1, Ma 128, Da 200 give fa 14025 / 128 = 109 and fb 32385 /
                        // 200 = 161, so (13952 + 32200 + 127) / 255 = 181.
                        int da = (((sv * faDivA * faA) + ((dv & 0xFF) * fbA) + 127) / 255);
                        if (da > 255) { da = 255; }

                        // Narrowing to byte stores 128..255 as negative values, which the read
                        // masks back.
                        dstRawStorage[dstix] = (byte) da;
                    }

                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
