/*
 * Blends one source colour into every destination pixel inside the clip, in place, using a
 * per-channel mask. compose reads the destination surface array and its stride, takes the source's
 * first pixel as the colour for all positions, and reads the mask as packed ints. It then walks
 * each clip box row by row, moving a destination index and a mask index forward together. Red is
 * read from the low byte of source and destination but from bits 16–23 of the mask, and the mask's
 * top byte is never read.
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

public class ComposeDisjointAtopReverse implements IComposer{
    /**
     * Packed-int mask whose pixel (0,0) lines up with destination point (dstX, dstY); it is set
     * once, at construction.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointAtopReverse(BufferedImage maskImage) {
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

        // Only element 0 is read, so every destination pixel gets the same source colour whatever
        // srcX and srcY are.
        int srcValue = srcRawStorage[0];


        // The cast needs the mask raster to be backed by a DataBufferInt, or a ClassCastException
        // is thrown; BufferedImage.getData() returns a copy, so the mask is copied on every call.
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
                // Maps a surface point to mask coordinates: with dstX=10, dstY=5, a box starting
                // at (12,7) and a mask width of 20, the index is 2*20 + 2 = 42. Every clip box
                // must lie inside the mask area placed at (dstX, dstY), or the index leaves the
                // array or lands on the wrong row.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1 ; x < dx2 ; x++) {
                    int dstValue = dstRawStorage[dstix];
                    int maskValue = maskRawStorage[maskix];
                    int faDivR = ((maskValue >>> 16) & 0xFF) ;
                    int faDivG = ((maskValue >>> 8) & 0xFF) ;
                    int faDivB = (maskValue& 0xFF) ;

                    // A zero mask channel would divide by zero. Its masked source contribution is
                    // zero, so fa is taken as 0; any nonzero channel gives 0 too.
                    int faR = (faDivR == 0) ? 0 : (0 / faDivR );
                    int faG = (faDivG == 0) ? 0 : (0 / faDivG );
                    int faB = (faDivB == 0) ? 0 : (0 / faDivB );

                    faR = (faR > 255) ? 255 : faR;
                    faG = (faG > 255) ? 255 : faG;
                    faB = (faB > 255) ? 255 : faB;

                    int fbDiv = 255;
                    // Multiplying before dividing keeps this exact: 255*(255-m)/255 = 255-m. For
                    // m=64 it gives 191, and the next step turns that back into 255-191 = 64, so
                    // fb ends equal to the mask channel.
                    int fbR = 255 * ( 255 - ((maskValue >>> 16) & 0xFF) ) / fbDiv;
                    int fbG = 255 * ( 255 - ((maskValue >>> 8) & 0xFF ) ) / fbDiv;
                    int fbB = 255 * ( 255 - ( maskValue & 0xFF) ) / fbDiv;

                    fbR = fbR > 255 ? 0 : 255 - fbR;
                    fbG = fbG > 255 ? 0 : 255 - fbG;
                    fbB = fbB > 255 ? 0 : 255 - fbB;

                    // The +127 rounds to nearest, and the result is clamped to 255. With s=200,
                    // fa=0, d=100, fb=64: (0+6400+127)/255 = 25.
                    int dr = (( (srcValue & 0xFF) * faR +  ((dstValue & 0xFF) * fbR + 127 )  )) / 255;
                    dr = (dr > 255) ? 255 : dr;

                    int dg = ( (((srcValue >>> 8) & 0xFF) * faG + (((dstValue >>> 8) & 0xFF) * fbG + 127))) / 255;
                    dg = (dg > 255) ? 255 : dg;

                    int db = ( (((srcValue >>> 16) & 0xFF) * faB + (((dstValue >>> 16) & 0xFF) * fbB + 127))) / 255;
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
