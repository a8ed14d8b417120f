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
 * Applies DISJOINT_XOR from a 1-bit source with a per-channel mask. Alpha combines both FA and FB
 * terms; the colour channels are the destination scaled by FB.
 */
public class ComposeDisjointXor implements IComposer {

    private final BufferedImage maskImage;

    public ComposeDisjointXor(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        //Get the underying storage for destination
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination must be an int array of a8r8g8b8 pixels, or this cast fails.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        //Get the underying storage for src
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();

        // sv is 0 or 1 and applies to every pixel, because the source repeats one pixel.
        int sv = srcRawStorage[0] >>> 31; //1-bit source alpha taken from the first pixel

        //Get the underying storage for mask
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // The width is the mask row stride, so the rows must be unpadded.
        int maskStride = maskImage.getWidth();

        //Ensure we have a non-null dstClip
        if (dstClipOnSurface == null) {
            // Without a clip, the whole drawable extent is composed.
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
                // Mask (0,0) sits at (dstX, dstY). Boxes outside that rectangle index past the
                // mask array.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX); //Initial pixel offset (x,y)

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    //OVERVIEW OF DISJOINT_XOR
                    //XOR computes the portion of A outside B plus the portion of B outside A:
                    //  FA(A,B,a,b) * A + FB(A,B,a,b) * B
                    //FA(A,B,a,b) = min(1, (1-Ab)/Aa)
                    //FB(A,B,a,b) = min(1, (1-Aa)/Ab)

                    //1) Extract components from operand 2 (dst)
                    int dv = dstRawStorage[dstix];

                    //2) Extract components from operand 1 (MASK)
                    int mv = maskRawStorage[maskix];

                    //3) Evaluate function terms FA and FB for operand pixels
                    int tAx, tAy, tAz, tAw, faR, faG, faB, faA, faDivA, faDivR, faDivG, faDivB;
                    {
                        // The mask alpha counts as 1, so faA is 255 - Ab exactly; Ab=200 gives 55.
                        faDivA = 255;
                        // Each mask channel is Aa for its own colour: the low byte is red, the
                        // next is green, the third is blue.
                        faDivR = mv & 0xFF;
                        faDivG = (mv >>> 8) & 0xFF;
                        faDivB = (mv >>> 16) & 0xFF;

                        //A zero divisor yields the largest value, which is clamped to 1
                        faA = 255 * (255 - (dv >>> 24)) / faDivA;
                        // Example: Ab=0 and mask red 128 give 65025/128 = 508, which clamps to
                        // 255.
                        faR = (faDivR == 0) ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24)) / faDivR;
                        faG = (faDivG == 0) ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24)) / faDivG;
                        faB = (faDivB == 0) ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24)) / faDivB;

                        faA = faA > 255 ? 255 : faA;
                        faR = faR > 255 ? 255 : faR;
                        faG = faG > 255 ? 255 : faG;
                        faB = faB > 255 ? 255 : faB;
                    }

                    int fbDiv, fbA, fbR, fbG, fbB;

                    // The same FB as DISJOINT_OUT_REVERSE. Ab = 0 makes every quotient MAX_VALUE,
                    // so FB becomes 255.
                    fbDiv = dv >>> 24;

                    // For Ab > 0 and sv = 1, FB alpha is 0, so only the source term reaches the output alpha.
                    fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * 255)) / fbDiv;
                    fbR = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * (mv & 0xFF))) / fbDiv;
                    fbG = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * ((mv >>> 8) & 0xFF))) / fbDiv;
                    fbB = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * ((mv >>> 16) & 0xFF))) / fbDiv;

                    // This is min(1, ...): quotients above 255 clamp to 255.
                    fbA = fbA > 255 ? 255 : fbA;
                    fbR = fbR > 255 ? 255 : fbR;
                    fbG = fbG > 255 ? 255 : fbG;
                    fbB = fbB > 255 ? 255 : fbB;

                    //4) Multiply terms by region of operand operand 1 and operand 2 result
                    //Source alpha is sv * 0xFF
                    tAx = (sv * 255 * faA + ((dv >>> 24) * fbA) + 0x7F) / 255; //Take min(1,Rx)

                    // Example: sv=1 and Ab=200 give (255*55+127)/255 = 55; sv=1 and Ab=0 give 255.
                    // The clamp keeps the sum within 8 bits before the shift.
                    if (tAx > 255) {
                        tAx = 255;
                    }
                    // Rounded to nearest: red 100 with FB 109 gives (10900+127)/255 = 43.
                    tAy = (((dv >>> 16) & 0xFF) * fbR + 0x7F) / 255;
                    tAz = (((dv >>> 8) & 0xFF) * fbG + 0x7F) / 255;
                    tAw = ((dv & 0xFF) * fbB + 0x7F) / 255;

                    //5) Re-combine into color value to set
                    dstRawStorage[dstix] = (tAx << 24) | (tAy << 16) | (tAz << 8) | tAw;
                }
            }
        }
    }
}
