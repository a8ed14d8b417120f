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
 * Applies DISJOINT_OUT from a 1-bit source to an a8r8g8b8 destination. Only alpha survives; red,
 * green and blue are written as 0.
 */
public class ComposeDisjointOut implements IComposer {

    private final BufferedImage maskImage;

    public ComposeDisjointOut(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        //Get the underying storage for destination
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        //Get the underying storage for src
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        // The source must also be int-backed, or this cast fails.
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();

        // sv is only 0 or 1. The source repeats one pixel, so this bit applies to every
        // destination pixel.
        int sv = srcRawStorage[0] >>> 31; //1-bit source alpha taken from the first pixel

        //Get the underying storage for mask
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // Rows are indexed with the width as stride, so the mask rows must be packed with no
        // padding.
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
                // Mask pixel (0,0) lines up with (dstX, dstY). Clip boxes must fall inside the
                // mask placed there, or the index leaves the array.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX); //Initial pixel offset (x,y)

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    //OVERVIEW OF DISJOINT_OUT
                    //OUT computes the portion of A which is outside of B: OUT (A, B, FA, FB) = A * FA(A,B,a,b)
                    //OUT (A, B, FA, FB) = A * FA
                    //                     = A * min(1, (1-Ab)/Aa)
                    //                         ^^^^^^^^^^^^^^^^^
                    //                          (1-Ab)/Aa
                    //                      If Ab == 1 -> 0
                    //                      If Ab < 1  -> (1-Ab)/Aa

                    //1) Extract components from operand 2 (dst)
                    int dv = dstRawStorage[dstix];

                    //2) Extract components from operand 1 (MASK)
                    int mv = maskRawStorage[maskix];

                    //3) Evaluate function terms FA and FB for operand pixels
                    int faDivA = 255;
                    // With a divisor of 255, FA is 255 - Ab exactly; Ab=100 gives 155. tAx is then
                    // faA when sv is 1 and 0 otherwise: (255*155+127)/255 = 155.
                    int faA, tAx;
                    {
                        //A fully opaque destination (Ab=1) cuts the whole source away
                        faA = (255 * (255 - (dv >>> 24))) / 255;
                        faA = faA > 255 ? 255 : faA;

                        //4) Multiply terms by region of operand operand 1 and operand 2 result
                        tAx = (sv * 255 * faA + 0x7F) / 255;
                    }

                    //5) Re-combine into color value to set
                    dstRawStorage[dstix] = (tAx) << 24;

                }
            }
        }
    }
}
