/*
 * Scales each destination pixel inside the clip, in place, by 255 minus the matching mask channel;
 * no source pixel is read. compose reads the destination array and its stride and the mask as
 * packed ints. It then walks each clip box row by row, with a destination index and a mask index
 * that advance together. Red is read from the destination's low byte and from bits 16–23 of the
 * mask.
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

public class ComposeDisjointOutReverse implements IComposer{
    /**
     * Packed-int mask whose pixel (0,0) lines up with destination point (dstX, dstY).
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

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
                    int dstValue = dstRawStorage[dstix];
                    int maskValue = maskRawStorage[maskix];

                    // The formula * * * * * * * * *
                    //  d.Cr = Fb * d.Cr
                    //  d.Cg = Fb * d.Cg
                    //  d.Cb = Fb * d.Cb
                    // * * * * * * * * * * * * * * *

                    int fbDiv = 255;
                    // The multiply comes first, so this is exactly 255-m. A mask channel of 0
                    // keeps the destination channel (fb=255), and 255 clears it (fb=0).
                    int fbR = 255 * ( 255 - ((maskValue >>> 16) & 0xFF) ) / fbDiv;
                    int fbG = 255 * ( 255 - ((maskValue >>> 8) & 0xFF ) ) / fbDiv;
                    int fbB = 255 * ( 255 - ( maskValue & 0xFF) ) / fbDiv;

                    fbR = fbR > 255 ? 255 : fbR;
                    fbG = fbG > 255 ? 255 : fbG;
                    fbB = fbB > 255 ? 255 : fbB;

                    // The +127 rounds to nearest: with d=200 and m=64, fb=191 and (38200+127)/255
                    // = 150.
                    int dr = ( (dstValue & 0xFF) * fbR + 127     ) / 255;
                    int dg = ( (((dstValue >>> 8) & 0xFF) * fbG + 127)) / 255;
                    int db = ( (((dstValue >>> 16) & 0xFF) * fbB + 127)) / 255;

                    // Blue goes to bits 16–23 and red to bits 0–7; bits 24–31 are written as zero.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
