/*
 * compose pulls the destination int buffer and stride, the top bit of the single source pixel and
 * a copy of the mask's int data. It swaps in the drawable extents for a null clip and rewrites
 * each clip box row by row in place. The mask's origin sits at dstX, dstY on the surface, and only
 * the first source element is read, so the source coordinates play no part. Per pixel it derives
 * clamped fa factors and then fb factors, and the stored channels come from fb and the destination
 * alone.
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
 * The net effect matches ComposeAtop: each channel is scaled by 255 minus the source bit times its
 * mask channel, with bits 24 to 31 cleared.
 */
public class ComposeConjointAtop implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointAtop(BufferedImage maskImage) {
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
                // 2*100+2 = 202. Clip boxes must stay within the mask, or the read throws.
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

                    // A zero mask channel would divide by zero, so it takes Integer.MAX_VALUE,
                    // which the clamp below brings down to 255.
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

                    // For any byte m, 65025/m is at least 255 (m 64 gives 1016, m 255 gives 255),
                    // so after these clamps each fa is 255.
                    if(faR>255){
                        faR=255;
                    }

                    if(faG>255){
                        faG=255;
                    }

                    if(faB>255){
                        faB=255;
                    }

                    int fbDiv = 255;
                    // This is exactly sv*m, with no overflow, since 255 * m is at most 65025.
                    int fbR = 255*sv*(mv&0x000000FF)/255;
                    int fbG = 255*sv*((mv>>>8)&0x000000FF)/255;
                    int fbB = 255*sv*((mv>>>16)&0x000000FF)/255;

                    // fb never exceeds 255 here, so this always yields 255 minus sv*m: with the
                    // source bit set, mask 64 gives 191.
                    fbR=(fbR>255)?0:255-fbR;
                    fbG=(fbG>255)?0:255-fbG;
                    fbB=(fbB>255)?0:255-fbB;


                    // With the bit clear, fb is 255 and (200*255+127)/255 = 200 keeps the channel.
                    // With it set and mask 64, (200*191+127)/255 = 150.
                    final int dr=((dv&0x000000FF)*fbR+127)/255;
                    final int dg=(((dv>>>8)&0x000000FF)*fbG+127)/255;
                    final int db=(((dv>>>16)&0x000000FF)*fbB+127)/255;

                    // Each result is at most 255, so no channel spills into the next.
                    dstRawStorage[dstix]=(db<<16)|(dg<<8)|dr;         //Update destination.
                }
            }
        }
    }
}
