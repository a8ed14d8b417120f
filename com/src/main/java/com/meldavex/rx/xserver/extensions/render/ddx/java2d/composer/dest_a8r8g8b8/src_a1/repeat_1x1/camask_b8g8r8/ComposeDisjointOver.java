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
 * Applies DISJOINT_OVER from a 1-bit source with a per-channel mask. An a1 source has no colour,
 * so the colour channels are the destination scaled by FB.
 */
public class ComposeDisjointOver implements IComposer {

    private final BufferedImage maskImage;

    public ComposeDisjointOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        //Get the underying storage for destination
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        // The destination must be an int array of a8r8g8b8 pixels, or this cast fails.
        int dstStride = surfaceBuffer.getStorageStride();

        //Get the underying storage for src
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();

        // sv is 0 or 1. As a repeating single pixel, it sets the source alpha for the whole area.
        int sv = srcRawStorage[0] >>> 31; //1-bit source alpha taken from the first pixel

        //Get the underying storage for mask
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // The width serves as the mask row stride, so the rows must be unpadded.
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
                // Mask (0,0) aligns with (dstX, dstY). Clip boxes must stay within the mask there.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX); //Initial pixel offset (x,y)

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    //OVERVIEW OF DISJOINT_OVER
                    //OVER computes the portion of B which is outside of A, and adds it to A.
                    //This term is (A, B, FA, FB) = ( A * FA(A,B,a,b) ) + ( B * FB(A,B,a,b) )
                    //DISJOINT_OVER uses FA = 1 and FB = min(1, (1-Aa)/Ab)
                    //A is the source, B is the destination

                    //1) Extract components from operand 2 (dst)
                    int dv = dstRawStorage[dstix];

                    //2) Extract components from operand 1 (MASK)
                    int mv = maskRawStorage[maskix];

                    //3) Evaluate function terms FA and FB for operand pixels
                    //   Compute FB(A,B,a,b), Aa coming per channel from the mask
                    int fbDiv, fbA, fbR, fbG, fbB;

                    // When Ab = 0 the quotients become MAX_VALUE and clamp to 255.
                    fbDiv = dv >>> 24;

                    // The mask alpha counts as 1, so FB alpha is 0 whenever Ab > 0 and sv = 1.
                    fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * 255)) / fbDiv;
                    fbR = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * (mv & 0xFF))) / fbDiv;
                    fbG = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * ((mv >>> 8) & 0xFF))) / fbDiv;
                    fbB = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * ((mv >>> 16) & 0xFF))) / fbDiv;

                    // This is min(1, ...): quotients above 255 become 255.
                    fbA = fbA > 255 ? 255 : fbA;
                    fbR = fbR > 255 ? 255 : fbR;
                    fbG = fbG > 255 ? 255 : fbG;
                    fbB = fbB > 255 ? 255 : fbB;

                    //Multiply terms by region of operand operand 1 and operand 2 result
                    //Source alpha is sv * 0xFF
                    int tAx = (255 * (sv * 255) + ((dv >>> 24) * fbA) + 0x7F) / 255; //Take min(1,Rx)

                    // With sv = 1 the source term alone is 65025, giving (65025+127)/255 = 255.
                    // Alpha is 255 for sv 1 and Ab for sv 0. The clamp keeps alpha to 8 bits so it
                    // cannot spill into red.
                    if (tAx > 255) {
                        tAx = 255;
                    }
                    // Example: sv=1, Ab=255 and mask red 255 give FB 0 and clear red, while mask red
                    // 0 gives FB 255 and keeps it.
                    int tAy = (((dv >>> 16) & 0xFF) * fbR + 0x7F) / 255;
                    int tAz = (((dv >>> 8) & 0xFF) * fbG + 0x7F) / 255;
                    int tAw = ((dv & 0xFF) * fbB + 0x7F) / 255;

                    dstRawStorage[dstix] = (tAx << 24) | (tAy << 16) | (tAz << 8) | tAw;
                }
            }
        }
    }
}
