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
 * Applies IN_REVERSE with a per-channel mask. Where the source bit is set, each destination colour
 * channel is scaled by the matching mask byte and alpha is kept; a clear bit clears the pixel.
 */
public class ComposeInReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeInReverse(BufferedImage maskImage) {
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
        // The mask width is used as its row stride, so the rows must be packed with no padding.
        int maskStride = maskImage.getWidth();

        //Ensure we have a non-null dstClip
        if (dstClipOnSurface == null) {
            // Without a clip, the whole drawable extent is composed.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        //For each box in the clip...
        for (Box box : dstClipOnSurface) {
            // Boxes are half-open: x2 and y2 are excluded by the loops.
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            //For each y line...
            for (int y = dy1; y < dy2; y++) {
                //For each horizontal line...
                int dstix = y * dstStride + dx1; //Initial pixel offset (x,y)
                // Mask (0,0) lines up with (dstX, dstY). Every clip box must lie within the mask
                // placed there, or the index leaves the array.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX); //Initial pixel offset (x,y)

                // The destination and mask indexes advance together, one pixel per step.
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    //OVERVIEW OF IN_REVERSE
                    //IN_REVERSE computes the portion of B which is inside of A: (A, B, FA, FB) = B * FB(A,B,a,b)
                    //All Porter-Duff functions are defined in terms of combinations of FA and FB, which can be
                    //computed based on the source and destination alpha.

                    //=====================================
                    // COMPOSER IN_REVERSE
                    //=====================================

                    //The IN_REVERSE blending mode is just the term:
                    // (A, B, FA, FB) = B * FB = B * Aa
                    //where A is the source image and B is the destination;
                    //Aa is sv times the component-alpha mask, per channel (sv for the alpha channel)

                    //1) Extract components from operand 2 (dst)
                    int dv = dstRawStorage[dstix];

                    //2) Extract components from operand 1 (MASK)
                    int mv = maskRawStorage[maskix];

                    //3) Evaluate function term FB for operand pixels
                    int fbA = sv * 255;
                    // With sv 1 the mask bytes are FB directly: low byte for red, then green, then
                    // blue. FB alpha is 255, so alpha comes out as (Ab*255+127)/255 = Ab.
                    int fbR = sv * (mv & 0xFF);
                    int fbG = sv * ((mv >>> 8) & 0xFF);
                    int fbB = sv * ((mv >>> 16) & 0xFF);

                    //4) Multiply terms by region of operand operand 1 (MASK) and operand 2 (DST)
                    int tBy = ((((dv >>> 24) * fbA) + 0x7F) / 255);
                    // Adding 0x7F rounds to nearest: red 200 with mask 128 gives (25600+127)/255 =
                    // 100.
                    int tAy = ((((dv >>> 16) & 0xFF) * fbR) + 0x7F) / 255;
                    int tAz = ((((dv >>> 8) & 0xFF) * fbG) + 0x7F) / 255;
                    int tAw = (((dv & 0xFF) * fbB) + 0x7F) / 255;

                    //5) Re-combine into color value to set
                    dstRawStorage[dstix] = (tBy << 24) | (tAy << 16) | (tAz << 8) | tAw;

                }
            }
        }
    }

}
