/*
 * Blends one repeated source colour over each destination pixel inside the clip, in place, with
 * per-channel mask weights. compose reads the destination array and its stride, takes the source's
 * first pixel, and reads the mask as packed ints. It then walks each clip box row by row, with a
 * destination index and a mask index that advance together. The source weight and the destination
 * weight for a channel always add up to 255.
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

/**
 * Adds one repeated source pixel, weighted by the mask, to the destination, whose channels are each
 * weighted by 255 minus the matching mask channel.
 */
public class ComposeDisjointOver implements IComposer {
    /**
     * Packed-int mask whose pixel (0,0) lines up with destination point (dstX, dstY); it is set
     * once, at construction.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOver(BufferedImage maskImage) {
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

        // Only element 0 is read, so every position uses the same source colour whatever srcX and
        // srcY are.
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
                // 2*20 + 2 = 42; every clip box must lie inside the mask placed at (dstX, dstY),
                // or the index leaves the array or lands on the wrong row.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1 ; x < dx2 ; x++) {
                    int dstValue = dstRawStorage[dstix];
                    int maskValue = maskRawStorage[maskix];

                    // The formula * * * * * * * * *
                    //  d.Cr = s.Cr * m.Cr + Fb * d.Cr
                    //  d.Cg = s.Cg * m.Cg + Fb * d.Cg
                    //  d.Cb = s.Cb * m.Cb + Fb * d.Cb
                    // * * * * * * * * * * * * * * *

                    int fbDiv = 255;
                    // The multiply comes first, so this is exactly 255-m; for m=64 it is 191. A
                    // mask channel of 255 gives fb=0, so that channel becomes the source value.
                    int fbR = 255 * ( 255 - ((maskValue >>> 16) & 0xFF) ) / fbDiv;
                    int fbG = 255 * ( 255 - ((maskValue >>> 8) & 0xFF ) ) / fbDiv;
                    int fbB = 255 * ( 255 - ( maskValue & 0xFF) ) / fbDiv;

                    fbR = fbR > 255 ? 255 : fbR;
                    fbG = fbG > 255 ? 255 : fbG;
                    fbB = fbB > 255 ? 255 : fbB;

                    // The source is weighted by the mask channel, 255-fb, and the sum is clamped.
                    // With s=100, d=200, fb=191: (6400+38200+127)/255 = 175.
                    int dr = (( (255 - fbR) * (srcValue & 0xFF) + (dstValue & 0xFF) * fbR + 127 )) / 255;
                    dr = (dr > 255) ? 255 : dr;

                    // Green works like red, using bits 8–15 of source, destination and mask.
                    int dg = ( ((255 - fbG) * ((srcValue >>> 8) & 0xFF) + ((dstValue >>> 8) & 0xFF) * fbG + 127)) / 255;
                    dg = (dg > 255) ? 255 : dg;

                    // Blue is read from bits 16–23 of source and destination but from bits 0–7 of
                    // the mask.
                    int db = ( ((255 - fbB) * ((srcValue >>> 16) & 0xFF) + ((dstValue >>> 16) & 0xFF) * fbB + 127)) / 255;
                    db = (db > 255 ? 255 : db);

                    // Blue goes to bits 16–23 and red to bits 0–7; bits 24–31 are written as zero.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

                    // Both indices step one pixel; they are recomputed from y at the start of each
                    // row, so any stride padding is skipped.
                    dstix++;
                    maskix++;
                }
            }
        }
    }

}
