/*
 * Writes each destination pixel inside the clip from one source colour and per-channel mask
 * factors; the old destination value is never read. compose takes the source's first pixel, reads
 * the mask as packed ints, and walks each clip box row by row with a destination index and a mask
 * index that advance together. The mask is still read at every pixel to form the factors.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointOut implements IComposer{
    /**
     * Packed-int mask whose pixel (0,0) lines up with destination point (dstX, dstY).
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOut(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();

        // Only element 0 is read, so every position uses the same source colour.
        int srcValue = srcRawStorage[0];


        // The cast throws ClassCastException unless the mask raster is backed by a DataBufferInt;
        // getData() copies the raster on each call.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth(); // since is an image we can use the width

        // A null clip means the whole drawable extents are composed.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());


        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1 ; y < dy2 ; y++) {
                int dstix = y * dstStride + dx1;
                // With dstX=10, dstY=5, a box starting at (12,7) and mask width 20, the index is
                // 2*20 + 2 = 42; every clip box must lie inside the mask placed at (dstX, dstY).
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1 ; x < dx2 ; x++) {
                    int maskValue = maskRawStorage[maskix];

                    // The formula * * * * * * * * *
                    //  d.Cr = Fa * s.Cr
                    //  d.Cg = Fa * s.Cg
                    //  d.Cb = Fa * s.Cb
                    // * * * * * * * * * * * * * * *

                    int faDivR = ((maskValue >>> 16) & 0xFF) ;
                    int faDivG = ((maskValue >>> 8) & 0xFF) ;
                    int faDivB = (maskValue& 0xFF) ;

                    // A zero mask channel would divide by zero. Its masked source contribution is
                    // zero, so fa is taken as 0; a nonzero channel yields 0 too.
                    int faR = (faDivR == 0) ? 0 : (0 / faDivR );
                    int faG = (faDivG == 0) ? 0 : (0 / faDivG );
                    int faB = (faDivB == 0) ? 0 : (0 / faDivB );

                    faR = (faR > 255) ? 255 : faR;
                    faG = (faG > 255) ? 255 : faG;
                    faB = (faB > 255) ? 255 : faB;

                    // With fa at 0 the source term is 0, and the +127 alone gives 127/255 = 0 for
                    // each channel.
                    int dr = (( (srcValue & 0xFF) * faR + 127 )) / 255;
                    int dg = ( (((srcValue >>> 8) & 0xFF) * faG + 127)) / 255;
                    int db = ( (((srcValue >>> 16) & 0xFF) * faB + 127)) / 255;

                    // Blue goes to bits 16–23 and red to bits 0–7; bits 24–31 are written as zero.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

                    // Both indices step one pixel and are recomputed from y at each new row.
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
