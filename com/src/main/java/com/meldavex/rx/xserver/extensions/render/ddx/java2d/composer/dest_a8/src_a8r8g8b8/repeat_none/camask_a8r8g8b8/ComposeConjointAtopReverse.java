/*
 * Composites an ARGB source onto an 8-bit alpha destination through the top (alpha) byte of a mask
 * image fixed at construction. compose takes each box of the clip, or the whole destination when
 * clip is null, and trims it to where the source lands. For each pixel it mixes the source and
 * destination alpha using factors fa and fb, which come from the mask and destination alpha. Mask
 * pixel (0,0) lines up with (xDst, yDst).
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_none.camask_a8r8g8b8;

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

public class ComposeConjointAtopReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointAtopReverse(BufferedImage image) {
        maskImage = image;
    }

    @Override
    public void compose(Picture src, Picture dst, Region clip,
                        int xSrc, int ySrc,
                        int xDst, int yDst) {

        final IDDXDrawable dstDDXDrawable   = dst.getDrawable().getDDXDrawable();
        final IDDXDrawable srcDDXDrawable   = src.getDrawable().getDDXDrawable();

        final ISurfaceBuffer dstSurfBuf     = dstDDXDrawable.getBuffer();
        final byte[] dstRawStorage          = (byte[])dstSurfBuf.getRawStorage();
        final int dstStride                 = dstSurfBuf.getStorageStride();

        final ISurfaceBuffer srcSurfBuf     = srcDDXDrawable.getBuffer();
        final int[] srcRawStorage           = (int[])srcSurfBuf.getRawStorage();
        final int srcStride                 = srcSurfBuf.getStorageStride();

        // These casts throw ClassCastException unless the mask raster is int-backed and, above,
        // the storages are int[] and byte[]; mask rows are read as exactly image-width ints.
        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if (clip == null) {
            clip = RegionFactory.getInstance().createRegion(dst.getDrawable().getDrawableExtents());
        }
        // A negative source origin is trimmed by shifting the destination origin the same amount:
        // xSrc -3, xDst 10 becomes xSrc 0, xDst 13.
        if (xSrc < 0) {
            xDst -= xSrc;
            xSrc = 0;
        }
        if (ySrc < 0) {
            yDst -= ySrc;
            ySrc = 0;
        }

        final Point translation = PictureComposeJ2D.getSurfaceTranslation(src);

        final int endX = (src.getDrawable().getWidth() + translation.x);
        final int endY = (src.getDrawable().getHeight() + translation.y);

        final int translateX = xDst - xSrc;
        final int translateY = yDst - ySrc;

        for (Box boxOfClip : clip) {
            int startX0 = boxOfClip.getX1();
            int startY0 = boxOfClip.getY1();
            int endX0 = boxOfClip.getX2();
            int endY0 = boxOfClip.getY2();

            // Trim the box to the source's footprint, [xDst, endX + translateX) across and
            // likewise down; a box wholly outside ends with start >= end, so the loops below do
            // nothing.
            if (startX0 < (xSrc + translateX)) {
                startX0 = xSrc + translateX;
            }
            if (startY0 < (ySrc + translateY)) {
                startY0 = ySrc + translateY;
            }
            if (endX0 > (endX + translateX)) {
                endX0 = endX + translateX;
            }
            if (endY0 > (endY + translateY)) {
                endY0 = endY + translateY;
            }

            for (int yit = startY0; yit < endY0; yit++) {
                int srcix           = (yit - translateY) * srcStride + (startX0 - translateX);
                int dstix           = (yit * dstStride) + (startX0);
                int maskix          = (yit - yDst) * maskStride + (startX0 - xDst);

                for(int xit=startX0; xit<endX0; xit++) {
                    int sv = srcRawStorage[srcix];
                    byte dv = dstRawStorage[dstix];
                    int mv  = maskRawStorage[maskix];

                    int df = mv>>>24;
                    // A zero mask alpha gives Integer.MAX_VALUE, which the next line turns into fa
                    // 0; otherwise fa is 255 minus the dst-to-mask ratio, or 0 once that ratio
                    // passes 255.
                    int fa = df==0 ? Integer.MAX_VALUE : (255 * (dv&0xFF))/df;
                    fa  = fa > 255 ? 0 : (255 - fa);
                    df  = dv&0xFF;
                    // fb is the mask-to-dst ratio capped at 255; zero dst alpha gives 255.
                    int fb = df == 0 ? Integer.MAX_VALUE : (255 * (mv >>> 24))/df;
                    fb  = (fb > 255) ? 255 : fb;

                    // Adding 127 rounds the division by 255: src 255, dst 100, mask 200 give fa
                    // 128, fb 255 and da (32640 + 127 + 25500) / 255 = 228.
                    int da = ((sv >>> 24) * fa + 127 + (dv & 0xFF) * fb) / 255;

                    // Both terms can reach 255 at once, so the sum can approach 510 and is capped.
                    da = da > 255 ? 255 : da;

                    dstRawStorage[dstix] = (byte)(da&0xFF);
                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
