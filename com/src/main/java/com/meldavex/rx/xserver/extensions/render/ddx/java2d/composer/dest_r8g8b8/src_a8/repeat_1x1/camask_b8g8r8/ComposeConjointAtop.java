/*
 * Darkens the destination surface in place, using one source alpha byte and a per-pixel mask with
 * one byte per channel. For each box of the destination clip it walks the rows and columns and
 * scales each mask channel by the source alpha. It then multiplies each destination channel by 255
 * minus that product, over 255, rounding to nearest. The destination is indexed with the surface
 * stride, and the mask with its image width, offset by dstX and dstY.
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
 * Scales each destination channel by 255 minus the source alpha times the matching mask channel, in
 * place. The results match ComposeAtop for the same inputs.
 */
public class ComposeConjointAtop implements IComposer {
    /**
     * Mask whose pixel at (x - dstX, y - dstY) pairs with destination surface pixel (x, y); its
     * raster must be backed by a DataBufferInt.
     */
    private final BufferedImage maskImage;

    public ComposeConjointAtop(BufferedImage maskImage){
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
        // The destination buffer must hold one packed int per pixel, or this cast throws
        // ClassCastException.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // The mask must be an int-packed image for this cast; its width doubles as the row stride,
        // so rows must have no padding.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // With no clip, the whole drawable extents are composed.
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

            // Box bounds are half-open: rows run from y1 up to but not including y2, and columns
            // likewise.
            for(int y=dy1;y<dy2;y++){
                int dstix = y*dstStride + dx1;
                // Example: with dstX 10, dstY 5 and a box starting at (12, 7), the row starts at
                // mask column 2 of mask row 2; the mask must cover every clipped pixel shifted
                // this way, or the read goes out of range.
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

                    if(faR>255) faR=255;
                    if(faG>255) faG=255;
                    if(faB>255) faB=255;


                    int fbDiv = 255;

                    // 255*c/255 equals c for any byte c, so each fb ends up as 255 minus the
                    // alpha-scaled mask channel.
                    int fbR = 255*(mv&0xff)/255;
                    int fbG = 255*((mv>>>8)&0xff)/255;
                    int fbB = 255*((mv>>>16)&0xff)/255;

                    if(fbR>255) fbR=0;
                    else fbR = 255-fbR;

                    if(fbG>255) fbG=0;
                    else fbG = 255-fbG;

                    if(fbB>255) fbB=0;
                    else fbB = 255-fbB;

                    // The mask's low byte pairs with the destination's bits 16-23. Example: dst
                    // 200, alpha 255, mask 64 gives 64 after scaling, fb 191, and
                    // (200*191+127)/255 = 150.
                    int dr = (((dv>>>16)&0xff)*fbR+127)/fbDiv;
                    int dg = (((dv>>>8)&0xff)*fbG+127)/fbDiv;
                    int db = ((dv&0xff)*fbB+127)/fbDiv;


                    // Each channel is at most 255, so it fits its byte; bits 24-31 of the stored
                    // pixel are always zero.
                    dstRawStorage[dstix] = (dr<<16) | (dg<<8) | db;

                    dstix +=1;
                    maskix +=1;
                }
            }
        }
    }
}
