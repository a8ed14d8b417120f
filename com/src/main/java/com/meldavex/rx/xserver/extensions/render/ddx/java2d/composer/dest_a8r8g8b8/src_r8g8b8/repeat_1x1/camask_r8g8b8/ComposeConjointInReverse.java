/*
 * Scales each destination pixel in place, channel by channel, by a fraction equal to the mask
 * value divided by the destination's own alpha, capped at one. The result depends only on the
 * destination and the mask image given at construction; the source picture's pixels are not read.
 * compose walks every box of the clip region, or the whole drawable when the clip is null, row by
 * row, keeping the destination and mask indices in step.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointInReverse implements IComposer {

    /**
     * Mask pixels are packed ints whose red, green and blue bytes give the per-channel coverage;
     * the mask's top-left corner lines up with dstX, dstY.
     */
    private final BufferedImage maskImage;

    public ComposeConjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    // perform the compose on a single surface, using the already converted mask image
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        // 1) prepare the destination

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        // alias the 1D array storage values
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // 2) prepare the mask

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // 3) prepare the dst clipping bounds

        if(dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // 4) loop the clipped range (contiguous where possible)

        for(Box box: dstClipOnSurface) {
            int dx1 = box.getX1(); // top left, inclusive
            int dy1 = box.getY1();
            int dx2 = box.getX2(); // bottom right, exclusive
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = (y * dstStride + dx1);
                // The mask origin sits at dstX, dstY: with dstX 10, dstY 5, a box corner at (12,7)
                // and a mask width of 20, maskix is 2*20+2 = 42.
                int maskix = ((y-dstY)* maskStride + (dx1-dstX));

                for (int x = dx1; x < dx2; x++) {
                    // read the dst single pixel
                    int dv = dstRawStorage[dstix];

                    // read the single mask value
                    int mv = maskRawStorage[maskix];

                    // calculate the fb fractions from the mask, with integers

                    int fbDiv = dv >>> 24; // dst a as 0-255

                    // Zero destination alpha gives MAX_VALUE, which the clamps below turn into a
                    // full fraction of 255, so a transparent pixel keeps its channels. For any
                    // nonzero alpha fbA is at least 255 before clamping, so the alpha byte comes
                    // out unchanged.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : (0xff * 0xff) / fbDiv;
                    // Example: destination alpha 200 and mask red 100 give 25500/200 = 127.
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : (0xff * ((mv >>> 16) & 0xff)) / fbDiv;
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : (0xff * ((mv >>> 8) & 0xff)) / fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : (0xff * ((mv) & 0xff)) / fbDiv;

                    if(fbA > 255) {
                        fbA = 255;
                    }
                    if(fbR > 255) {
                        fbR = 255;
                    }
                    if(fbG > 255) {
                        fbG = 255;
                    }
                    if(fbB > 255) {
                        fbB = 255;
                    }

                    // composite
                    int da = (((dv>>>24) * fbA) + (0xff/2)) / 0xff;
                    // No clamp is needed because fb is at most 255; destination red 200 with fbR
                    // 127 gives (25400+127)/255 = 100.
                    int dr = (((dv>>>16)&0xff) * fbR + (0xff/2)) / 0xff;
                    int dg = (((dv>>>8)&0xff) * fbG + (0xff/2)) / 0xff;
                    int db = (((dv)&0xff) * fbB + (0xff/2)) / 0xff;

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg<<8) | db;

                    dstix ++;
                    maskix ++;
                }
            }
        }
    }
}
