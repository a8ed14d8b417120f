/*
 * Attenuates destination pixels inside the clip channel by channel. The coverage is the single
 * source alpha times the mask's red, green or blue byte, and each destination channel is
 * multiplied by 255 minus that coverage, with rounding. compose takes the destination int array
 * and stride from the destination drawable's buffer, the mask ints and width from the mask image,
 * and the source alpha once. It then visits each clip box row by row, with the two indices
 * stepping together.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_1x1.camask_a8r8g8b8;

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
 * Scales each destination channel by the inverse of the source alpha times the matching mask
 * channel. The packed result always has a zero top byte.
 */
public class ComposeConjointOver implements IComposer {
    private final BufferedImage maskImage;
    
    public ComposeConjointOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }
    
    @Override
    public void compose(
            Picture srcPicture, Picture dstPicture,
            Region dstClipOnSurface, 
            int srcX, int srcY,
            int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        
        // A null clip is replaced by a region covering the drawable's extents, so every
        // destination pixel is attenuated.
        if(dstClipOnSurface==null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // The single source pixel is the source alpha, and each channel's source alpha is it times
        // that mask channel (rounded x*y/255), which the loop folds into the mask value.
        final int sa = ((byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] & 0xff;
        for(Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            for(int y=dy1; y<dy2; y++) {
                int dstix = (y*dstStride) + dx1;
                // Mask pixel (0, 0) aligns with destination (dstX, dstY); the clip must stay
                // inside that placed mask, or the index leaves the mask array's range and the
                // access throws.
                int maskix = ((y-dstY)*maskStride) + (dx1-dstX);
                
                for(int x=dx1; x<dx2; x++, dstix++, maskix++) {
                    // Get destination pixel.
                    int dv = dstRawStorage[dstix];

                    // Get mask pixel.
                    int mv = maskRawStorage[maskix];
                    // Only the three colour fields are ORed back, so the mask's top byte plays no
                    // part; for example, sa=255 with mask red 64 gives (16320+127)/255=64.
                    mv = (sa * (mv >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (mv >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (mv & 0xff) + 127) / 255;
                
                    // Compute mask alpha channel factor.
                    int fbDiv = 255;
                    // (255*m)/255 returns m unchanged, so the factor stays within 0..255 before it
                    // is complemented below.
                    int fbR = (255*((mv >>> 16) & 0xFF)) / 255;
                    int fbG = (255*((mv >>>  8) & 0xFF)) / 255;             
                    int fbB = (255*((mv       ) & 0xFF)) / 255;
                
                    // The >255 branch cannot fire, so each factor is 255 minus the coverage;
                    // continuing the example, a coverage of 64 gives 191.
                    fbR = fbR>255?0:255-fbR;
                    fbG = fbG>255?0:255-fbG;
                    fbB = fbB>255?0:255-fbB;
                
                    // The rounded product uses a +0x7F bias; for example, d=200 with factor 191
                    // gives (38200+127)/255=150, and factor 255 keeps d exactly.
                    int dr = (((dv >>> 16) & 0xFF)*fbR + 0x7F)/255;
                    int dg = (((dv >>>  8) & 0xFF)*fbG + 0x7F)/255;
                    int db = (((dv       ) & 0xFF)*fbB + 0x7F)/255;              

                    // Composite result.                
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }      
}
