/*
 * Applies a disjoint-xor blend of a single repeated source pixel to an 8-bit alpha destination,
 * updating each pixel inside the destination clip boxes in place. compose reads the source alpha
 * once. For each destination alpha it computes a source factor min(1, (1 - ad) / as) and a
 * destination factor min(1, (1 - as) / ad), both in 0..255 fixed point. It stores as*fa + ad*fb,
 * rounded and capped at 255, so each factor shrinks as the other side grows more opaque.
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
 * Composition operation code for PictOpDisjointXor corresponding to the following parameters:
 * Destination Format: a8
 * Source Repeat: Repeat1x1
 * Source Format: a8r8g8b8
 * Mask Format: b8g8r8 (component alpha)
 */
public class ComposeDisjointXor
        implements IComposer {

    /**
     * The mask is read through a DataBufferInt, so other buffer types make compose throw
     * ClassCastException; its width is used as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointXor(BufferedImage maskImage) {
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

        // Only element zero is read because the source repeats one pixel; >>> 24 gives its alpha
        // in 0..255.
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
                int dstIndex = (y * dstStride) + boxX1;
                // Row-major destination index using the surface stride; the mask index is measured
                // from the destination origin, and clip boxes are half-open.
                int maskIndex = ((y - dstY) * maskStride) + (boxX1 - dstX);

                for (int x = boxX1; x < boxX2; ++x) {
                    byte dstPixel =  dstRawStorage[dstIndex];
                    int maskPixel =  maskRawStorage[maskIndex];

                    int fa = (1 << 8) - 1;
                    fa *= ((1 << 8) - 1) - (dstPixel & 0xff);
                    // Adding half of source alpha before dividing by it rounds. An empty source
                    // takes Integer.MAX_VALUE, which the clamp below lowers to 255.
                    int as = srcPixel >>> 24;
                    if (as != 0) {
                        fa = (fa + as / 2);
                        fa /= as;
                    }
                    else
                        fa = Integer.MAX_VALUE;
                    if (fa > (1 << 8) - 1) fa = (1 << 8) - 1;

                    // This mirrors fa with the roles swapped. An empty destination takes
                    // Integer.MAX_VALUE and clamps to 255, which the ad = 0 term then cancels. For
                    // as 200, ad 200: 255 * 55 + 100 = 14125, / 200 = 70.
                    int fb = ((1 << 8) - 1) * (((1 << 8) - 1) - as);
                    int ad = dstPixel & 0xff;
                    if (ad != 0) {
                        fb = (fb + ad / 2);
                        fb /= ad;
                    }
                    else
                        fb = Integer.MAX_VALUE;
                    if ((fb > (1 << 8) - 1)) fb = (1 << 8) - 1;

                    // Adding 127 rounds the division by 255. For as 200, ad 200, fa = fb = 70:
                    // 14000 + 14000 + 127 = 28127, / 255 = 110. For as 100, ad 100, both factors
                    // clamp to 255 and the sum 51127 gives 200.
                    int rawResult =  ((srcPixel >>> 24) * fa + (dstPixel & 0xff) * fb + ((1 << 8) - 1) / 2);
                    rawResult /= (1 << 8) - 1;

                    if (rawResult > (1 << 8) - 1) rawResult = (1 << 8) - 1;
                    dstRawStorage[dstIndex] =  (byte) rawResult;

                    ++dstIndex;
                    ++maskIndex;
                }
            }
        }
    }

}
