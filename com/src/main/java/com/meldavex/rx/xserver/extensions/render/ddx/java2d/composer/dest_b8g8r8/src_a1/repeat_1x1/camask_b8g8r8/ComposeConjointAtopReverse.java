/*
 * compose collects the destination int buffer and stride, the single source pixel's top bit and a
 * copy of the mask's int data. It falls back to the drawable extents when the clip is null, then
 * updates each clip box row by row in place. Mask coordinates are surface coordinates shifted by
 * dstX, dstY, while the source is sampled only at its first element. Per pixel it forms fa factors
 * and clamped fb factors, and the stored channels come from fb and the destination alone. The
 * mask's low byte pairs with red and bits 16 to 23 with blue.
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
public class ComposeConjointAtopReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointAtopReverse(BufferedImage maskImage) {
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
        // int-backed image, and width works as stride only without row padding.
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
                // Mask index follows the surface offset from dstX, dstY: dstX 10, dstY 5 and width
                // 100 put surface pixel 12, 7 at index 202.
                int maskix=(y-dstY)*maskStride+(dx1-dstX);

                for(int x=dx1;x<dx2;x++,dstix++,maskix++){
                    final int dv=dstRawStorage[dstix];
                    final int mv=maskRawStorage[maskix];

                    final int faDivR = mv&0x000000FF;
                    final int faDivG = (mv>>>8)&0x000000FF;
                    final int faDivB = (mv>>>16)&0x000000FF;

                    int faR;
                    int faG;
                    int faB;

                    // Zero is routed to Integer.MAX_VALUE instead of dividing, and the next step
                    // maps it to 0.
                    if(faDivR==0){
                        faR=Integer.MAX_VALUE;
                    }else{
                        faR=(255*255)/faDivR;
                    }

                    if(faDivG==0){
                        faG=Integer.MAX_VALUE;
                    }else{
                        faG=(255*255)/faDivG;
                    }

                    if(faDivB==0){
                        faB=Integer.MAX_VALUE;
                    }else{
                        faB=(255*255)/faDivB;
                    }

                    // Any m below 255 gives 65025/m of 256 or more, hence 0, and m 255 gives
                    // 255-255 = 0, so every fa ends at 0.
                    faR=(faR>255)?0:255-faR;
                    faG=(faG>255)?0:255-faG;
                    faB=(faB>255)?0:255-faB;

                    int fbDiv = 255;
                    // This is exactly sv*m, since 255 * sv*m divides by 255 evenly; the clamps
                    // below never fire for byte values.
                    int fbR = 255*sv*(mv&0x000000FF)/255;
                    int fbG = 255*sv*((mv>>>8)&0x000000FF)/255;
                    int fbB = 255*sv*((mv>>>16)&0x000000FF)/255;

                    if(fbR>255){
                        fbR=255;
                    }

                    if(fbG>255){
                        fbG=255;
                    }

                    if(fbB>255){
                        fbB=255;
                    }


                    // With the source bit set, dest 200 with mask 64 gives (12800+127)/255 = 50.
                    final int dr=((dv&0x000000FF)*fbR+127)/255;
                    final int dg=(((dv>>>8)&0x000000FF)*fbG+127)/255;
                    final int db=(((dv>>>16)&0x000000FF)*fbB+127)/255;

                    // With the bit clear, every fb is 0, so the pixel becomes 0 throughout.
                    // Results never exceed 255, so channels do not overlap.
                    dstRawStorage[dstix]=(db<<16)|(dg<<8)|dr;         //Update destination.
                }
            }
        }
    }
}
