/*
 * Runs a per-channel mask blend over a packed r8g8b8 destination with one source colour, writing
 * each pixel back in place. compose reads the source from element 0 and walks every box of the
 * clip, or of the drawable's extent when the clip is null. It pairs each destination pixel with
 * the mask pixel offset by (dstX, dstY). Each channel gets a source factor picked from the mask
 * channel and a destination factor of 255.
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

/**
 * Composes a 1x1 repeating source onto an r8g8b8 destination through a component-alpha mask. Where
 * a mask channel is 0 the masked source adds nothing; elsewhere the destination channel is kept.
 */
public class ComposeSaturate 
    implements IComposer
{
    /**
     * Holds the mask for all later calls. It must be backed by a DataBufferInt, because compose
     * casts its buffer.
     */
    public ComposeSaturate(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }
    
    public void compose(
        Picture srcPicture, 
        Picture dstPicture, 
        Region dstClipOnSurface, 
        int srcX, 
        int srcY,
        int dstX, 
        int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer    surfaceBuffer = surfaceOwner.getBuffer();
        int [] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        ISurfaceBuffer    srcBuffer = srcOwner.getBuffer();
        int [] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // Element 0 is the only source value read, and it is used for every pixel.
        int sv = srcRawStorage[ 0 ];
        
        // BufferedImage.getData returns a copy, so this array is a fresh snapshot on every call.
        // Rows are taken as width ints.
        int [] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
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
                // Example: box x1=10 at row y=5, with dstX=8, dstY=4 and mask width 20, starts at
                // maskix 22. The edges x2 and y2 are exclusive.
                int maskix = ( (y - dstY) * maskStride) + ( dx1 - dstX );
                int faR,faG,faB,dr,dg,db;
                for(int x = dx1; x<dx2 ;++x ) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
        
                    int faDivR = (mv >>> 16) & 0xff;
                    int faDivG = (mv >>> 8) & 0xff;
                    int faDivB = mv & 0xff;

                    // The zero check keeps integer division from throwing. Channel 0 gives
                    // MAX_VALUE, clamped to 255 below, and any nonzero channel gives 0/n = 0.
                    faR = faDivR == 0 ? Integer.MAX_VALUE : (0 / faDivR);
                    faG = faDivG == 0 ? Integer.MAX_VALUE : (0 / faDivG);
                    faB = faDivB == 0 ? Integer.MAX_VALUE : (0 / faDivB);

                    if(faR > 255) {
                        faR = 255;
                    }
                    if(faG > 255) {
                        faG = 255;
                    }
                    if(faB > 255) {
                        faB = 255;
                    }
        
                    // The source is weighted by the mask, so with mask 0 it adds nothing. Otherwise
                    // (255*d+127)/255 equals d, which leaves the channel unchanged.
                    dr = (((sv >>> 16) & 0xff) * faDivR * faR / 255 + 255 * ((dv >>> 16) & 0xff) + 0x7F) / 255;
                    // Traced per case: with faDivR 0 the product is s*0*255/255 = 0, and with
                    // faDivR nonzero faR is 0. Both cases give (255*d+127)/255, so d=100 gives
                    // 25627/255 = 100.
                    if(dr > 255) {
                        dr = 255;
                    }
                    dg = (((sv >>> 8) & 0xff) * faDivG * faG / 255 + 255 * ((dv >>> 8) & 0xff) + 0x7F) / 255;
                    if(dg > 255) {
                        dg = 255;
                    }
                    db = ((sv & 0xff) * faDivB * faB / 255 + 255 * (dv & 0xff) + 0x7F ) / 255;
                    if(db > 255) {
                        db = 255;
                    }
                    
                    // The written pixel's top byte is 0, and dstix and maskix advance together.
                    dstRawStorage[ dstix ] = ( dr << 16 ) | ( dg << 8 ) | db;
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
    
    private final BufferedImage maskImage;
}
