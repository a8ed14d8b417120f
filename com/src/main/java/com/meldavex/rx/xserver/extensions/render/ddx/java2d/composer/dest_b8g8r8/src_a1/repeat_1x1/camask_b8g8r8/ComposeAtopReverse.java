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
 * Multiplies each destination channel by the source bit times the matching mask channel, so a clear
 * bit or a zero mask channel blacks that channel out and 255 under a set bit keeps it.
 */
public class ComposeAtopReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeAtopReverse(BufferedImage maskImage) {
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

        // The cast requires an int-packed mask image, else ClassCastException; mask rows are taken
        // to be exactly the image width long.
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
                // The mask is aligned to (dstX, dstY) on the surface, and each clip box must stay
                // inside it.
                int maskix=(y-dstY)*maskStride+(dx1-dstX);

                for(int x=dx1;x<dx2;x++,dstix++,maskix++){
                    final int dv=dstRawStorage[dstix];
                    final int mv=maskRawStorage[maskix];

                    final int fbR = sv * (mv&0x000000FF);
                    final int fbG = sv * ((mv>>>8)&0x000000FF);
                    final int fbB = sv * ((mv>>>16)&0x000000FF);

                    // Rounded to nearest: with the source bit set, dest 200 with mask 64 gives
                    // (12800+127)/255 = 50, and 255 with 255 stays 255.
                    final int dr=((dv&0x000000FF)*fbR+127)/255;
                    final int dg=(((dv>>>8)&0x000000FF)*fbG+127)/255;
                    final int db=(((dv>>>16)&0x000000FF)*fbB+127)/255;

                    dstRawStorage[dstix]=(db<<16)|(dg<<8)|dr;         //Update destination.
                }
            }
        }
    }
}
