package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_1x1.camask_b8g8r8;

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
 * Applies DISJOINT_OUT_REVERSE with a per-channel mask. Only the destination is scaled, by FB per
 * channel, in place.
 */
public class ComposeDisjointOutReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeDisjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        //Get the underying storage for destination
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination must be an int array of a8r8g8b8 pixels, or this cast fails.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // sv is the 1-bit source alpha, taken from the first pixel of the repeating source.
        int sv = ((int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;

        //Get the underying storage for mask
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // The width is used as the mask row stride, so the rows must be unpadded.
        int maskStride = maskImage.getWidth();

        //Ensure we have a non-null dstClip
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        //For each box in the clip...
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            //For each y line...
            for (int y = dy1; y < dy2; y++) {
                //For each horizontal line...
                int dstix = y * dstStride + dx1; //Initial pixel offset (x,y)
                // Mask (0,0) sits at (dstX, dstY). Clip boxes outside that mask rectangle index
                // past the array.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX); //Initial pixel offset (x,y)

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    //OVERVIEW OF DISJOINT_OUT_REVERSE
                    //OUT_REVERSE computes the portion of B which is outside of A: (A, B, FA, FB) = B * FB(A,B,a,b)
                    //OUT_REVERSE (A, B, FA, FB) = B * FB = B * min(1, (1-Aa)/Ab)
                    //                         ^^^^^^^^^^^^^^^^^
                    //                          (1-Aa)/Ab
                    //                      If Aa == 1 -> 0
                    //                      If Aa < 1  -> (1-Aa)/Ab
                    //DISJOINT_OUT_REVERSE - where A is the source image and B is the destination

                    //1) Extract components from operand 2 (dst)
                    int dv = dstRawStorage[dstix];

                    //2) Extract components from operand 1 (MASK)
                    int mv = maskRawStorage[maskix];

                    //3) Evaluate function term FB for operand pixels
                    int fbDiv, fbA, fbR, fbG, fbB;

                    // With Ab = 0 every quotient becomes MAX_VALUE and clamps to 255, so a
                    // transparent destination keeps its colour.
                    fbDiv = dv >>> 24;

                    // The mask alpha counts as 1, so with sv 1 FB alpha is 0 for any Ab > 0 and the
                    // written alpha is 0. With sv 0 FB is 255 and the destination is kept.
                    fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * 255)) / fbDiv;
                    fbR = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * (mv & 0xFF))) / fbDiv;
                    // Example: sv=1, Ab=128 and mask green 200 give 255*55/128 = 109. The low byte is
                    // red and the third byte is blue.
                    fbG = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * ((mv >>> 8) & 0xFF))) / fbDiv;
                    fbB = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * ((mv >>> 16) & 0xFF))) / fbDiv;

                    // This is the min(1, ...) step: quotients above 255 clamp to 255, so a channel
                    // can only shrink.
                    fbA = fbA > 255 ? 255 : fbA;
                    fbR = fbR > 255 ? 255 : fbR;
                    fbG = fbG > 255 ? 255 : fbG;
                    fbB = fbB > 255 ? 255 : fbB;

                    //Multiply destination components by FB
                    int tBy = ((((dv >>> 24) * fbA) + 0x7F) / 255);
                    int tAy = ((((dv >>> 16) & 0xFF) * fbR) + 0x7F) / 255;
                    // Rounded to nearest: green 100 with FB 109 gives (10900+127)/255 = 43.
                    int tAz = ((((dv >>> 8) & 0xFF) * fbG) + 0x7F) / 255;
                    int tAw = (((dv & 0xFF) * fbB) + 0x7F) / 255;

                    //5) Re-combine into color value to set
                    dstRawStorage[dstix] = (tBy << 24) | (tAy << 16) | (tAz << 8) | tAw;

                }
            }
        }
    }
}
