/*
 * compose pulls the destination int buffer and stride, the top bit of the single source pixel and
 * a copy of the mask's int data. It substitutes the drawable extents for a null clip, then
 * rewrites each clip box row by row in place. The mask's origin sits at dstX, dstY on the surface,
 * and source coordinates do not enter, as only the first source element is read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_1x1.camask_b8g8r8;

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
 * The net effect matches ComposeAtopReverse: each channel is multiplied by the source bit times its
 * mask channel, and bits 24 to 31 are cleared.
 */
public class ComposeConjointInReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(
            final Picture srcPicture,
            final Picture dstPicture,
            Region dstClipOnSurface,
            final int srcX,
            final int srcY,
            final int dstX,
            final int dstY){

        IDDXDrawable         surfaceOwner  = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer       surfaceBuffer = surfaceOwner.getBuffer();
        int[]                dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int                  dstStride     = surfaceBuffer.getStorageStride();
        // The top bit of the single source pixel is the source alpha, so sv is 0 or 1.
        final int sv = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;

        // getData copies the raster, so this array is rebuilt on each call. The cast needs an
        // int-backed mask, and width as stride assumes no row padding.
        int[] maskRawStorage    = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int   maskStride        = maskImage.getWidth();

        if(dstClipOnSurface==null){
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for(Box box:dstClipOnSurface){
            final int dx1=box.getX1();
            final int dy1=box.getY1();
            final int dx2=box.getX2();
            final int dy2=box.getY2();

            for( int y=dy1;y<dy2;y++ ){
                int dstix=y*dstStride+dx1;
                // With dstX 10, dstY 5 and mask width 100, surface pixel 12, 7 reads mask index
                // 2*100+2 = 202, so clip boxes must lie inside the mask.
                int maskix=(y-dstY)*maskStride+(dx1-dstX);

                for(int x=dx1;x<dx2;x++,dstix++,maskix++){
                    final int dv=dstRawStorage[dstix];
                    final int mv=maskRawStorage[maskix];

                    int fbDiv = 255;
                    // 255*sv*m over 255 is exactly sv*m, and it is at most 65025 before dividing,
                    // so there is no overflow.
                    int fbR = 255*sv*(mv&0x000000FF)/255;
                    int fbG = 255*sv*((mv>>>8)&0x000000FF)/255;
                    int fbB = 255*sv*((mv>>>16)&0x000000FF)/255;

                    // These clamps never fire for byte values, as fb is at most 255.
                    if(fbR>255){
                        fbR=255;
                    }

                    if(fbG>255){
                        fbG=255;
                    }

                    if(fbB>255){
                        fbB=255;
                    }


                    // Adding 127 rounds to nearest: with the source bit set, dest 200 with mask 64
                    // gives (12800+127)/255 = 50.
                    final int dr=((dv&0x000000FF)*fbR+127)/255;
                    final int dg=(((dv>>>8)&0x000000FF)*fbG+127)/255;
                    final int db=(((dv>>>16)&0x000000FF)*fbB+127)/255;

                    // With the bit clear, each fb is 0 and the pixel becomes 0. Results stay
                    // within a byte, so the shifts do not overlap.
                    dstRawStorage[dstix]=(db<<16)|(dg<<8)|dr;         //Update destination.
                }
            }
        }
    }
}
