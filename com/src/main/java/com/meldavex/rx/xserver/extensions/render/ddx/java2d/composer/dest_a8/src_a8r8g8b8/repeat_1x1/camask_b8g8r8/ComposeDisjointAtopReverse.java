/*
 * Blends a single repeated source pixel into an 8-bit alpha destination and writes each result
 * back in place over every box of the destination clip. The constructor fixes the mask image.
 * compose then fetches the destination byte buffer and its stride, reads the source alpha from the
 * top byte of source pixel zero, and walks each clip box row by row. Per pixel it computes a
 * source factor min(1, (1 - ad) / as) and a destination factor max(1 - (1 - as) / ad, 0), both in
 * 0..255 fixed point. It stores as*fa + ad*fb, rounded and capped at 255.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_1x1.camask_b8g8r8;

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
 * Composition operation code for PictOpDisjointAtopR corresponding to the following parameters:
 * Destination Format: a8
 * Source Repeat: Repeat1x1
 * Source Format: a8r8g8b8
 * Mask Format: b8g8r8 (component alpha)
 */
public class ComposeDisjointAtopReverse
        implements IComposer {

    /**
     * The mask is read through a DataBufferInt, so any other buffer type makes compose throw
     * ClassCastException; its width serves as the row stride of that int array.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();

        // Only element zero is read, since the source repeats one pixel; its top byte, shifted
        // down with >>>, is the source alpha in 0..255.
        int srcPixel = srcRawStorage[0];        //	source
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {     // when there is no dst clip set to dst full clip
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            int boxX1 = box.getX1();
            int boxY1 = box.getY1();
            int boxX2 = box.getX2();
            int boxY2 = box.getY2();

            for (int y = boxY1; y < boxY2; ++y) {
                // Both indices are row-major: the destination uses the surface stride, while the
                // mask is addressed from the destination origin dstX, dstY; clip boxes are
                // half-open, so x stops before boxX2.
                int dstIndex = (y * dstStride) + boxX1;
                int maskIndex = ((y - dstY) * maskStride) + (boxX1 - dstX);

                for (int x = boxX1; x < boxX2; ++x) {
                    byte dstPixel =  dstRawStorage[dstIndex];
                    int maskPixel =  maskRawStorage[maskIndex];

                    int fa = (1 << 8) - 1;
                    fa *= ((1 << 8) - 1) - (dstPixel & 0xff);
                    // Adding half the source alpha before dividing by it rounds to the nearest
                    // value. A source alpha of 0 takes Integer.MAX_VALUE, clamped to 255 below.
                    int sa = srcPixel >>> 24;
                    if (sa != 0) {
                        fa = (fa + sa / 2);
                        fa /= sa;
                    }
                    else
                        fa = Integer.MAX_VALUE;
                    if (fa > (1 << 8) - 1) fa = (1 << 8) - 1;

                    // A quotient above 255 means (1 - as) / ad exceeds one, so the destination
                    // factor becomes zero; an empty destination takes Integer.MAX_VALUE and lands
                    // there too. For as 200, ad 200: 255 * 55 + 100 = 14125, / 200 = 70, so fb =
                    // 185.
                    int fb = ((1 << 8) - 1) * (((1 << 8) - 1) - sa);
                    int ad = dstPixel & 0xff;
                    if (ad != 0) {
                        fb = (fb + ad / 2);
                        fb /= ad;
                    }
                    else
                        fb = Integer.MAX_VALUE;
                    if ((fb > (1 << 8) - 1)) fb = 0;
                    else fb = (1 << 8) - 1 - fb;

                    // Adding 127 rounds the division by 255. For as 200, ad 200 with fa 70 and fb
                    // 185: 14000 + 37000 + 127 = 51127, / 255 = 200.
                    int rawResult =  ((srcPixel >>> 24) * fa + (dstPixel & 0xff) * fb + ((1 << 8) - 1) / 2);
                    rawResult /= (1 << 8) - 1;

                    if (rawResult > (1 << 8) - 1) rawResult = (1 << 8) - 1;
                    // The byte cast keeps the low 8 bits, and later reads undo the sign with &
                    // 0xff to get back 0..255.
                    dstRawStorage[dstIndex] =  (byte) rawResult;

                    ++dstIndex;
                    ++maskIndex;
                }
            }
        }
    }

}
