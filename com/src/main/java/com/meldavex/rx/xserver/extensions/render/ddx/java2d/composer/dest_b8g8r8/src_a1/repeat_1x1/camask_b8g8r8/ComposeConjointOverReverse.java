/*
 * Rewrites every destination pixel inside the clip region of a b8g8r8 surface, walking each box
 * row by row with one index into the destination's int storage and a parallel index into the
 * component-alpha mask. For each pixel it derives per-channel fa values from the mask, then stores
 * the destination's blue, green and red bytes back with the top byte cleared. The source picture
 * and srcX/srcY are never read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointOverReverse implements IComposer {

    /**
     * Mask whose pixel (0,0) lines up with surface point (dstX, dstY); it must be int-backed,
     * since compose casts its buffer to DataBufferInt.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOverReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, /* ignored, repeat */
                        Picture dstPicture,
                        Region dstClipOnSurface,
                        /* ignored, repeat */
                        int srcX,
                        int srcY,
                        int dstX,
                        int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        // Using the image width as the row stride requires mask rows to be packed with no padding.
        int maskStride = maskImage.getWidth();

        // With no clip, the whole drawable extent becomes the only region walked.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            // Using the dx1/dx2/dy1/dy2 coordinates of the destination box, we now iterate over that area of the
            // destination surface, looking up the corresponding mask pixel and combining it with the destination
            // pixel (in premultiplied-alpha space) according to the RENDER compositing formula.

            int dx1 = box.getX1(); 
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for(int y = dy1; y < dy2; y++) {

                int dstix = (y) * dstStride + dx1;
                // Mask coordinates are surface coordinates minus (dstX, dstY), so every box must
                // fall inside the mask or maskix goes out of range and the read throws.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for(int x = dx1; x < dx2; x++, dstix++, maskix++) {

                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Compute Fa...
                    int faDivR = ((mv)        & 0xFF);
                    int faDivG = ((mv >>> 8)  & 0xFF);
                    int faDivB = ((mv >>> 16) & 0xFF);

                    // A channel of 128 gives 65025/128 = 508, above 255, so the clamp yields 0; a
                    // channel of 255 gives 255, and 255 minus 255 is 0; a zero channel takes the
                    // MAX_VALUE branch and also ends at 0.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : (0xFF * 0xFF) / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : (0xFF * 0xFF) / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : (0xFF * 0xFF) / faDivB;

                    faR = faR > 255 ? 0 : (255 - faR);
                    faG = faG > 255 ? 0 : (255 - faG);
                    faB = faB > 255 ? 0 : (255 - faB);

                    // Compute resultant color...
                    int dr = (dv       & 0xFF);
                    int dg = (dv >>> 8  & 0xFF);
                    int db = (dv >>> 16 & 0xFF);

                    // Repacking only three bytes drops bits 24 to 31, so 0xFF112233 is stored as
                    // 0x00112233.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
                }
            }
        }
    }
}
