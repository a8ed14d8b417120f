/*
 * Scales each covered alpha of an 8-bit destination by fb, using a mask image fixed at
 * construction. fb is 255 minus the mask-to-destination alpha ratio, or 0 once that ratio passes
 * 255. The source picture only bounds the clip boxes through its size and translation; its pixels
 * are never read. compose uses the clip, or the whole destination when clip is null, and reads
 * mask pixel (0,0) at (xDst, yDst).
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

public class ComposeConjointOutReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointOutReverse(BufferedImage image) {
        maskImage = image;
    }

    @Override
    public void compose(Picture src, Picture dst, Region clip, int xSrc, int ySrc, int xDst, int yDst) {

        final IDDXDrawable dstDDXDrawable   = dst.getDrawable().getDDXDrawable();

        final ISurfaceBuffer dstSurfBuf     = dstDDXDrawable.getBuffer();
        final byte[] dstRawStorage          = (byte[])dstSurfBuf.getRawStorage();
        final int dstStride                 = dstSurfBuf.getStorageStride();

        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if (clip == null) {
            clip = RegionFactory.getInstance().createRegion(dst.getDrawable().getDrawableExtents());
        }
        // Trimming a negative source origin moves the destination origin, and with it the mask
        // origin, by the same amount.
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

            // Clamp each box to the translated source bounds; a box left empty skips the loops.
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
                int dstix = yit * dstStride + startX0;
                int maskix = (yit - yDst) * maskStride + (startX0 - xDst);

                for(int xit = startX0; xit<endX0; xit++) {
                    byte  dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int df = dv & 0xFF;
                    // Zero dst alpha gives Integer.MAX_VALUE, hence fb 0; da is 0 for that pixel
                    // either way.
                    int fb = df == 0 ? Integer.MAX_VALUE : (255 * (mv >>> 24))/df;
                    // Mask alpha at least the dst alpha makes the ratio 255 or more and clears the
                    // pixel; zero mask alpha gives fb 255 and keeps it.
                    fb = fb > 255 ? 0 : (255 - fb);

                    // E.g. dst 200, mask 50: ratio 63, fb 192, da (38400 + 127) / 255 = 151.
                    int da = (((dv&0xFF) * fb) + 127) / 255;

                    dstRawStorage[dstix] = (byte) (da&0xFF);
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
