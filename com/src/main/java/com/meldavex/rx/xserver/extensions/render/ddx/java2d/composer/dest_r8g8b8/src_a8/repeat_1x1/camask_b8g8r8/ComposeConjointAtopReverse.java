/*
 * Scales the destination surface in place, using one source alpha byte and a per-pixel mask with
 * one byte per channel. For each clip box it walks rows and columns, scales each mask channel by
 * the source alpha, and rounds x*y/255 to nearest. It then multiplies each destination channel by
 * that product over 255, so a zero product clears the channel and 255 leaves it unchanged. The
 * destination is indexed with the surface stride, and the mask with its image width, offset by
 * dstX and dstY.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_1x1.camask_b8g8r8;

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
 * Scales each destination channel by the source alpha times the matching mask channel, in place.
 * The results match ComposeAtopReverse for the same inputs.
 */
public class ComposeConjointAtopReverse implements IComposer {
    /**
     * Mask read at (x - dstX, y - dstY) for destination surface pixel (x, y); its raster must be
     * backed by a DataBufferInt.
     */
    private final BufferedImage maskImage;

    public ComposeConjointAtopReverse(BufferedImage maskImage){
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
                        Region dstClipOnSurface, // in the coordinates of dst Surface;
                        int srcX,int srcY, // in the coordinates of drawable
                        int dstX, int dstY // in the coordinates of drawable
                        ) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination buffer must store one packed int per pixel, or the cast throws
        // ClassCastException.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // Needs an int-packed mask image; its width is used as the row stride, so rows must be
        // unpadded.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip means the whole drawable extents.
        if(dstClipOnSurface==null){
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // The single source pixel is the source alpha, and each channel's source alpha is it times
        // that mask channel (rounded x*y/255), which the loop folds into the mask value.
        final int sa = ((byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] & 0xff;
        for(Box box:dstClipOnSurface){
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for(int y=dy1;y<dy2;y++){
                int dstix = y*dstStride + dx1;
                // Example: dstX 10, dstY 5 and a box at (12, 7) start at mask column 2 of row 2;
                // the mask must cover every clipped pixel so shifted.
                int maskix = (y-dstY)*maskStride+(dx1-dstX);

                for(int x=dx1;x<dx2;x++){

                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    mv = (sa * (mv >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (mv >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (mv & 0xff) + 127) / 255;

                    int faDivR = mv&0xff;
                    int faDivG = ((mv>>>8)&0xff);
                    int faDivB = ((mv>>>16)&0xff);
                    int faR = faDivR==0?Integer.MAX_VALUE: 255*255/faDivR;
                    int faG = faDivG==0?Integer.MAX_VALUE: 255*255/faDivG;
                    int faB = faDivB==0?Integer.MAX_VALUE: 255*255/faDivB;


                    if(faR>255) faR=0;
                    else faR = 255-faR;

                    if(faG>255) faG=0;
                    else faG = 255-faG;

                    if(faB>255) faB=0;
                    else faB = 255-faB;

                    int fbDiv = 255;

                    // 255*c/255 equals c for any byte c, so each fb is just the alpha-scaled mask
                    // channel, never above 255.
                    int fbR = 255*(mv&0xff)/255;
                    int fbG = 255*((mv>>>8)&0xff)/255;
                    int fbB = 255*((mv>>>16)&0xff)/255;

                    if(fbR>255) fbR=255;
                    if(fbG>255) fbG=255;
                    if(fbB>255) fbB=255;

                    // Mask low byte pairs with destination bits 16-23. Example: dst 200, alpha
                    // 255, mask 64 gives 64 after scaling, and (200*64+127)/255 = 50.
                    int dr = (((dv>>>16)&0xff)*fbR+127)/fbDiv;
                    int dg = (((dv>>>8)&0xff)*fbG+127)/fbDiv;
                    int db = ((dv&0xff)*fbB+127)/fbDiv;

                    // Channels stay within 0..255, so they pack without overlap; bits 24-31 of the
                    // result are zero.
                    dstRawStorage[dstix] = (dr<<16) | (dg<<8) | db;

                    dstix +=1;
                    maskix +=1;
                }
            }
        }
    }
}
