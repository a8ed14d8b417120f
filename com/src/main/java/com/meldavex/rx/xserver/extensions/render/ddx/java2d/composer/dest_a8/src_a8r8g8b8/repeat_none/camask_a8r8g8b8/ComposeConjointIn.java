/*
 * Composites an ARGB source onto an 8-bit alpha destination through a mask image fixed at
 * construction. Each covered destination alpha is replaced with the source alpha scaled by fa, the
 * dst-to-mask alpha ratio capped at 255. compose uses the clip, or the whole destination when clip
 * is null, trims each box to the source's footprint, and reads mask pixel (0,0) at (xDst, yDst).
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

public class ComposeConjointIn implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointIn(BufferedImage image) {
        maskImage   = image;
    }

    @Override
    public void compose(Picture src, Picture dst, Region clip, int xSrc, int ySrc, int xDst, int yDst) {
        final IDDXDrawable dstDDXDrawable   = dst.getDrawable().getDDXDrawable();
        final IDDXDrawable srcDDXDrawable   = src.getDrawable().getDDXDrawable();

        final ISurfaceBuffer dstSurfBuf     = dstDDXDrawable.getBuffer();
        final byte[] dstRawStorage          = (byte[])dstSurfBuf.getRawStorage();
        final int dstStride                 = dstSurfBuf.getStorageStride();

        final ISurfaceBuffer srcSurfBuf     = srcDDXDrawable.getBuffer();
        final int[] srcRawStorage           = (int[])srcSurfBuf.getRawStorage();
        final int srcStride                 = srcSurfBuf.getStorageStride();

        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if (clip == null) {
            clip = RegionFactory.getInstance().createRegion(dst.getDrawable().getDrawableExtents());
        }
        // A negative source origin is trimmed by shifting the destination origin: ySrc -2, yDst 5
        // becomes ySrc 0, yDst 7.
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

        // Offset from source to destination coordinates; since xSrc + toDestX equals xDst, boxes
        // are clamped to start at the destination origin.
        final int toDestX = xDst - xSrc;
        final int toDestY = yDst - ySrc;

        for (Box boxOfClip : clip) {

            int startX0 = boxOfClip.getX1();
            int startY0 = boxOfClip.getY1();
            int endX0 = boxOfClip.getX2();
            int endY0 = boxOfClip.getY2();

            if (startX0 < (xSrc + toDestX)) {
                startX0 = xSrc + toDestX;
            }
            if (startY0 < (ySrc + toDestY)) {
                startY0 = ySrc + toDestY;
            }
            // The right and bottom limits are the translated source edges; a box left with start
            // >= end skips both loops.
            if (endX0 > (endX + toDestX)) {
                endX0 = endX + toDestX;
            }
            if (endY0 > (endY + toDestY)) {
                endY0 = endY + toDestY;
            }

            for (int yit = startY0; yit < endY0; yit++) {
                // Row start indices are computed once, then all three advance one array element
                // per pixel; the source stride counts ints, the destination stride bytes.
                int srcix           = (yit - toDestY) * srcStride + (startX0 - toDestX);
                int dstix           = (yit * dstStride) + (startX0);
                int maskix          = (yit - yDst) * maskStride + (startX0 - xDst);
                for(int xit = startX0; xit < endX0; xit++) {
                    int sv = srcRawStorage[srcix];
                    byte  dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int df = mv>>>24;
                    // Zero mask alpha yields Integer.MAX_VALUE, capped to 255 below, so the source
                    // alpha passes through unchanged.
                    int fa = df == 0 ? Integer.MAX_VALUE : ((255 * (dv&0xFF)) / df);
                    fa = (fa > 255)? 255 : fa;

                    // Adding 127 rounds: src 255, dst 100, mask 200 give fa 127 and da 32512 / 255
                    // = 127; both factors are at most 255, so da never exceeds 255.
                    int da  = ((((sv >>> 24) * fa) + 127) / 255);

                    dstRawStorage[dstix] = (byte)(da&0xFF);
                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
