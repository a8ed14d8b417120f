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
 * Applies DISJOINT_IN_REVERSE with a per-channel mask to an a8r8g8b8 destination. Destination
 * pixels inside the clip are rewritten in place.
 */
public class ComposeDisjointInReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeDisjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        //Get the underying storage for destination
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination must be backed by an int array that holds one a8r8g8b8 pixel per
        // element. Other storage fails this cast.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // sv is the 1-bit source alpha, taken from the first pixel of the repeating source.
        int sv = ((int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;

        //Get the underying storage for mask
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // The mask is indexed with its width as the row stride, so its int rows must be packed
        // with no padding.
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
                // Mask pixel (0,0) lines up with destination (dstX, dstY). Every clip box must lie
                // inside the mask placed there, or this index leaves the mask array.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX); //Initial pixel offset (x,y)

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    //OVERVIEW OF DISJOINT_IN_REVERSE
                    //IN_REVERSE computes the portion of B which is inside of A: (A, B, FA, FB) = B * FB
                    //DISJOINT_IN_REVERSE uses FB = max(0, 1 - (1-Aa)/Ab)
                    //                      If Ab == 0 -> 0
                    //Aa is sv times the component-alpha mask, per channel (sv for the alpha channel)
                    //B is the destination image

                    //1) Extract components from operand 2 (dst)
                    int dv = dstRawStorage[dstix];

                    //2) Extract components from operand 1 (MASK)
                    int mv = maskRawStorage[maskix];

                    //3) Evaluate function term FB for operand pixels
                    int tCx, tCy, tCz;

                    int fbDiv, fbA, fbR, fbG, fbB;

                    // Destination alpha is the divisor. When it is 0 the quotient becomes
                    // MAX_VALUE, so the clamp below turns FB into 0.
                    fbDiv = dv >>> 24;

                    // The mask alpha counts as 1, so with sv 1 FB alpha is 255 whenever Ab > 0 and the
                    // destination alpha comes out unchanged. With sv 0 FB is 0.
                    fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * 255)) / fbDiv;
                    // The low mask byte pairs with destination red, the next with green, the third
                    // with blue. Example: sv=1, Ab=128 and mask red 200 give 255*55/128 = 109.
                    fbR = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * (mv & 0xFF))) / fbDiv;
                    fbG = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * ((mv >>> 8) & 0xFF))) / fbDiv;
                    fbB = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * ((mv >>> 16) & 0xFF))) / fbDiv;

                    // A quotient above 255 means 1-(1-Aa)/Ab is negative, so FB clamps to 0.
                    // Otherwise FB = 255-109 = 146 for the example.
                    fbA = fbA > 255 ? 0 : 255 - fbA;
                    fbR = fbR > 255 ? 0 : 255 - fbR;
                    fbG = fbG > 255 ? 0 : 255 - fbG;
                    fbB = fbB > 255 ? 0 : 255 - fbB;

                    //Multiply destination components by FB
                    tCx = ((((dv >>> 24) * fbA) + 0x7F) / 255);
                    // Adding 0x7F rounds the division by 255 to nearest: red 200 with FB 146 gives
                    // (29200+127)/255 = 115.
                    tCy = ((((dv >>> 16) & 0xFF) * fbR) + 0x7F) / 255;
                    tCz = ((((dv >>> 8) & 0xFF) * fbG) + 0x7F) / 255;
                    int tCw = (((dv & 0xFF) * fbB) + 0x7F) / 255;

                    // Every term is 0..255, so the shifted fields never overlap.
                    dstRawStorage[dstix] = (tCx << 24) | (tCy << 16) | (tCz << 8) | tCw;

                }
            }
        }
    }
}
