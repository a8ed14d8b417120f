/*
 * Scales each channel of a packed r8g8b8 destination by the inverse of the matching mask channel,
 * in place. compose never reads the source picture. It walks the clip boxes, or the drawable's
 * extent when the clip is null, and pairs each destination pixel with the mask pixel offset by
 * (dstX, dstY).
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeXor
    implements IComposer
{
    /**
     * Fixes the mask for every call. compose casts its buffer to DataBufferInt, so it must be
     * int-backed.
     */
    public ComposeXor(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }
    
    public void compose(
        Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
        int srcX, int srcY,
        int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer    surfaceBuffer = surfaceOwner.getBuffer();
        int [] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int [] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        // getData gives a copy of the mask raster on each call, and rows are taken as width ints.
        int maskStride = maskImage.getWidth();

        if(dstClipOnSurface == null){
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents()); 
        }
        
        for(Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for(int y = dy1 ; y<dy2 ; ++y) {
                int dstix = (y * dstStride) + dx1;
                // Mask and destination indexes start at matching columns and advance together. For
                // example, x1=10, y=5, dstX=8, dstY=4 and width 20 give maskix 22.
                int maskix = ( (y - dstY) * maskStride) + ( dx1 - dstX );
                int fbR,fbG,fbB,dr,dg,db;
                for(int x = dx1; x<dx2 ;++x ) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
        
                    // Inverse mask factor: m=0 gives 255 and leaves the channel as it is, while
                    // m=255 gives 0 and clears it.
                    fbR = 255 - ((mv >>> 16) & 0xff);
                    fbG = 255 - ((mv >>> 8) & 0xff);
                    fbB = 255 - (mv & 0xff);
        
                    // Rounded scaling (d*fb+127)/255: d=100 and fb=255 give 25627/255 = 100, and
                    // d=100 and fb=0 give 127/255 = 0. Results never exceed 255.
                    dr = (((dv >>> 16) & 0xff) * fbR + 0x7F) / 255;
                    dg = (((dv >>> 8) & 0xff) * fbG + 0x7F) / 255;
                    db = ((dv & 0xff) * fbB + 0x7F) / 255;

                    // The top byte is written as 0.
                    dstRawStorage[ dstix ] = ( dr << 16 ) | ( dg << 8 ) | db;
                    ++dstix;
                    ++maskix;
                }
            }
        }
        
    }
    
    private final BufferedImage maskImage;
}
