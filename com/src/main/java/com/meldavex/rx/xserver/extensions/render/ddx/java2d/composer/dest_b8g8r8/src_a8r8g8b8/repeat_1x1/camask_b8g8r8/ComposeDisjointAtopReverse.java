/*
 * Blends one source pixel through a per-channel mask onto a 32-bit destination that keeps red in
 * the low byte and blue in bits 16 to 23. compose walks each box of the destination clip row by
 * row, or the drawable's whole extents when the clip is null. It moves a mask index in step with
 * the destination index. For each pixel it derives a source weight and a destination weight per
 * channel from the mask and the source alpha, then writes the blended bytes back. Traced through
 * these weights, each channel ends as the destination scaled by the source alpha times that mask
 * channel over 255.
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

public class ComposeDisjointAtopReverse
        implements IComposer {
    /**
     * compose casts this image's data buffer to DataBufferInt, so the image must be backed by int
     * pixels; its width is used as the mask row stride.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointAtopReverse(BufferedImage maskImage) {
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
        // Only element 0 is read, so this one ARGB pixel stands for the source at every position:
        // alpha is in bits 24 to 31, red in bits 16 to 23 and blue in the low byte.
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
                // Surface pixel (x, y) reads mask pixel (x - dstX, y - dstY), so every clip box
                // has to lie inside the mask placed at (dstX, dstY).
                int maskIndex = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstIndex++, maskIndex++) {
                    int dstPixel = dstRawStorage[dstIndex];
                    int maskPixel = maskRawStorage[maskIndex];
                    int fa = 0;
                    int faDivR = maskPixel & 0xFF;
                    int faDivG = maskPixel >>> 8 & 0xFF;
                    int faDivB = maskPixel >>> 16 & 0xFF;
                    // Zero divided by a nonzero mask channel is 0, while a zero channel skips the
                    // division and takes Integer.MAX_VALUE; the clamps below map these to 0 and
                    // 255.
                    fa = faDivR == 0 ? Integer.MAX_VALUE : fa / faDivR;
                    int faR = fa;
                    fa = faDivG == 0 ? Integer.MAX_VALUE : 0 / faDivG;
                    int faG = fa;
                    fa = faDivB == 0 ? Integer.MAX_VALUE : 0 / faDivB;
                    int faB = fa;
                    faR = faR > 255 ? 255 : faR;
                    faG = faG > 255 ? 255 : faG;
                    faB = faB > 255 ? 255 : faB;
                    int fb = 255;
                    // Integer division makes this exactly 255 minus t, where t is the source alpha
                    // times mask red over 255, rounded down; alpha 255 with mask 51 gives fbR 204.
                    fb = 255 * (255 - (srcPixel >>> 24) * (maskPixel & 0xFF) / 255) / 255;
                    int fbR = fb;
                    fb = 255 * (255 - (srcPixel >>> 24) * (maskPixel >>> 8 & 0xFF) / 255) / 255;
                    int fbG = fb;
                    fb = 255 * (255 - (srcPixel >>> 24) * (maskPixel >>> 16 & 0xFF) / 255) / 255;
                    int fbB = fb;
                    // This yields the source alpha times the mask channel over 255: an opaque
                    // source and mask red 200 give fbR 200.
                    fbR = fbR > 255 ? 0 : 255 - fbR;
                    fbG = fbG > 255 ? 0 : 255 - fbG;
                    fbB = fbB > 255 ? 0 : 255 - fbB;
                    // Adding 0x7F before dividing by 255 rounds to nearest. The source is first
                    // scaled by the mask, so with mask red 0 the source red adds nothing although
                    // its weight is 255, and the destination gets 0.
                    int dr = ((srcPixel >>> 16 & 0xFF) * faDivR + 0x7F) / 255 * faR + (dstPixel & 0xFF) * fbR + 0x7F;
                    // With a nonzero mask red, faR is 0, so the source term is 0 there as well and
                    // dr is the destination red times fbR, rounded; dst red 100 with fbR 51 gives
                    // 5100+127 = 5227, which divides to 20.
                    dr /= 255;
                    // The clamp only guards the range.
                    dr = dr > 255 ? 255 : dr;
                    int dg = ((srcPixel >>> 8 & 0xFF) * faDivG + 0x7F) / 255 * faG + (dstPixel >>> 8 & 0xFF) * fbG + 0x7F;
                    dg /= 255;
                    dg = dg > 255 ? 255 : dg;
                    int db = ((srcPixel & 0xFF) * faDivB + 0x7F) / 255 * faB + (dstPixel >>> 16 & 0xFF) * fbB + 0x7F;
                    db /= 255;
                    db = db > 255 ? 255 : db;
                    // Red returns to the low byte and blue to bits 16 to 23, as they were
                    // unpacked, and the top byte of the stored pixel becomes 0.
                    dstRawStorage[dstIndex] = db << 16 | dg << 8 | dr;
                }
            }
        }
    }
}
