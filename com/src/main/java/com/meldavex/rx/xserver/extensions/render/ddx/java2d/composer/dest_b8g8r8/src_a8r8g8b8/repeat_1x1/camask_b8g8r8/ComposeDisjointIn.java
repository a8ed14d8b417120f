/*
 * Fills a 32-bit destination clip, red in the low byte and blue in bits 16 to 23, with one source
 * pixel weighted per channel by a mask image. A null clip means the drawable's whole extents. The
 * clip boxes are walked row by row with a mask index kept in step. Each pixel is written with its
 * top byte 0.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.Iterator;

/**
 * Writes the source colour scaled by the mask channel in each channel where the mask channel is
 * nonzero and 0 where it is zero. The destination is never read.
 */
public class ComposeDisjointIn
        implements IComposer {
    /**
     * Must be backed by int pixels for the DataBufferInt cast in compose; its width is the mask
     * row stride.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointIn(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
                        int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // Element 0 is the only source pixel read; its red is in bits 16 to 23 and its blue in the
        // low byte, and its alpha is never used.
        int srcPixel = srcRawStorage[0];
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        Iterator<Box> boxesIter = dstClipOnSurface.iterator();
        while (boxesIter.hasNext()) {
            Box box = boxesIter.next();
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for (int y = dy1; y < dy2; y++) {
                int dstIndex = y * dstStride + dx1;
                // The mask's origin sits at (dstX, dstY) on the surface, so each clip box has to
                // fall inside the mask placed there.
                int maskIndex = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstIndex++, maskIndex++) {
                    int maskPixel = maskRawStorage[maskIndex];
                    int fa = 0;
                    int faDivR = maskPixel & 0xFF;
                    int faDivG = maskPixel >>> 8 & 0xFF;
                    int faDivB = maskPixel >>> 16 & 0xFF;
                    int faR;
                    int faG;
                    int faB;
                    // Zero over a nonzero channel is 0, and a zero channel takes
                    // Integer.MAX_VALUE; the step below turns these into 255 and 0.
                    fa = faDivR == 0 ? Integer.MAX_VALUE : fa / faDivR;
                    faR = fa;
                    fa = faDivG == 0 ? Integer.MAX_VALUE : 0 / faDivG;
                    faG = fa;
                    fa = faDivB == 0 ? Integer.MAX_VALUE : 0 / faDivB;
                    faB = fa;
                    faR = faR > 255 ? 0 : 255 - faR;
                    faG = faG > 255 ? 0 : 255 - faG;
                    faB = faB > 255 ? 0 : 255 - faB;
                    // With faR 255, the outer step hands back the rounded product unchanged: src
                    // red 200 and mask red 128 give 25727/255 = 100, then 100*255+127 = 25627,
                    // which divides to 100 again. With faR 0, only 0x7F remains, which divides to
                    // 0. No value exceeds 255, so no clamp is needed.
                    int dr = ((srcPixel >>> 16 & 0xFF) * faDivR + 0x7F) / 255 * faR + 0x7F;
                    dr /= 255;
                    int dg = ((srcPixel >>> 8 & 0xFF) * faDivG + 0x7F) / 255 * faG + 0x7F;
                    dg /= 255;
                    int db = ((srcPixel & 0xFF) * faDivB + 0x7F) / 255 * faB + 0x7F;
                    db /= 255;
                    // Blue goes to bits 16 to 23 and red to the low byte, and the top byte is
                    // written as 0.
                    dstRawStorage[dstIndex] = db << 16 | dg << 8 | dr;
                }
            }
        }
    }
}
