/*
 * Blends packed r8g8b8 destination pixels with one source colour through a per-channel mask image,
 * writing the results back into the destination's raw int array. compose reads the single source
 * value and walks every box of the clip region row by row. For each pixel and channel it adds a
 * source term, whose factor is picked from the mask channel, to the destination scaled by the
 * inverse mask. The mask's pixel (0,0) lines up with destination point (dstX, dstY), and the
 * constructor fixes the mask for every later call.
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

public class ComposeDisjointXor
    implements IComposer
{
    /**
     * Keeps the mask for all compose calls. It must be non-null and backed by a DataBufferInt,
     * because compose casts the raster's buffer.
     */
    public ComposeDisjointXor(BufferedImage maskImage)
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
        // Only element 0 of the source storage is read, so that one colour is used for every
        // destination pixel.
        int sv = srcRawStorage[ 0 ];
        
        // BufferedImage.getData returns a copy of the raster, so this array is a fresh snapshot on
        // each call and is only read. The row stride is taken as the image width in ints.
        int [] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // With no clip, the whole drawable extent is composed.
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
                // The mask index is shifted by the destination origin. For box x1=10 on row y=5,
                // with dstX=8, dstY=4 and mask width 20, maskix is (1*20)+2 = 22. Box edges x2 and
                // y2 are exclusive.
                int maskix = ( (y - dstY) * maskStride) + ( dx1 - dstX );
                int faR,faG, faB, fbR, fbG, fbB, dr, dg, db;
                for(int x = dx1; x<dx2 ;++x ) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int faDivR = (mv >>> 16) & 0xff;
                    int faDivG = (mv >>> 8) & 0xff;
                    int faDivB = mv & 0xff;

                    // The mask channel is tested before dividing, so a zero channel never throws
                    // ArithmeticException. Zero gives MAX_VALUE, which the clamp below lowers to
                    // 255; any other value gives 0/n = 0.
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

                    // 255*(255-m) is a multiple of 255, so dividing by fbDiv gives exactly 255-m.
                    // For example, m=55 gives 200, and the result is never above 255.
                    int fbDiv = 255;
                    fbR = (255 * (255 - ((mv >>> 16) & 0xff))) / fbDiv;
                    fbG = (255 * (255 - ((mv >>> 8) & 0xff))) / fbDiv;
                    fbB = (255 * (255 - (mv & 0xff))) / fbDiv;

                    if(fbR > 255) {
                        fbR = 255;
                    }
                    if(fbG > 255) {
                        fbG = 255;
                    }
                    if(fbB > 255) {
                        fbB = 255;
                    }
        
                    // Adding 0x7F before dividing by 255 rounds to nearest. The source is weighted
                    // by the mask, so with mask 0 the result is the destination, e.g. 100.
                    dr = (((sv >>> 16) & 0xff) * faDivR * faR / 255 + ((dv >>> 16) & 0xff) * fbR + 0x7F) / 255;
                    // Traced per case, the source product is 0 both when faDivR is 0 and when faR
                    // is 0. So dr is (d*(255-m)+127)/255; d=200 and m=55 give 40127/255 = 157.
                    if(dr > 255) {
                        dr = 255;
                    }
                    dg = (((sv >>> 8) & 0xff) * faDivG * faG / 255 + ((dv >>> 8) & 0xff) * fbG + 0x7F) / 255;
                    if(dg > 255) {
                        dg = 255;
                    }
                    db = ((sv & 0xff) * faDivB * faB / 255 + (dv & 0xff) * fbB + 0x7F) / 255;
                    if(db > 255) {
                        db = 255;
                    }
                    
                    // Channels are packed back at bits 16, 8 and 0, and the top byte of the
                    // written pixel is always 0.
                    dstRawStorage[ dstix ] = ( dr << 16 ) | ( dg << 8 ) | db;
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
 
    private final BufferedImage maskImage;
}
