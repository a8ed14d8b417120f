/*
 * Rewrites each destination pixel inside the clip by repacking its own red, green and blue bytes,
 * which clears the top byte and keeps the three colour channels as they were. compose walks the
 * clip boxes row by row with the destination and mask indices advancing together. Per-channel
 * factors are derived from the mask's raw bytes, but the stored value is built from the
 * destination pixel alone, and the source alpha is not read.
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

public class ComposeConjointOverReverse implements IComposer {
    private final BufferedImage maskImage;
    
    public ComposeConjointOverReverse(BufferedImage maskImage) {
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
        
        // A null clip falls back to the drawable's full extents, so every destination pixel gets
        // repacked.
        if(dstClipOnSurface==null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for(Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            for(int y=dy1; y<dy2; y++) {
                int dstix = (y*dstStride) + dx1;
                // The mask is read from the point aligned with (dstX, dstY), using the image width
                // as its stride; the clip must stay inside that placed mask, or the mask array
                // access throws.
                int maskix = ((y-dstY)*maskStride) + (dx1-dstX);
                
                for(int x=dx1; x<dx2; x++, dstix++, maskix++) {
                    // Get destination pixel.
                    int dv = dstRawStorage[dstix];

                    // Get mask pixel.
                    int mv = maskRawStorage[maskix];
                
                    // Compute mask alpha channel factor.
                    int faDivR = (mv >>> 16) & 0xFF;
                    int faDivG = (mv >>>  8) & 0xFF;
                    int faDivB = mv & 0xFF;
                
                    // A zero mask byte takes MAX_VALUE instead of dividing by zero; otherwise the
                    // quotient 65025/m is at least 255, so m=128 gives 508 and m=255 gives 255.
                    int faR = faDivR==0?java.lang.Integer.MAX_VALUE:(255*255)/faDivR;
                    int faG = faDivG==0?java.lang.Integer.MAX_VALUE:(255*255)/faDivG;
                    int faB = faDivB==0?java.lang.Integer.MAX_VALUE:(255*255)/faDivB;

                    // Because the quotient is never below 255, each factor ends at 0: 255 gives
                    // 255-255=0, and anything larger, including MAX_VALUE, takes the 0 branch.
                    faR = faR>255?0:255-faR;
                    faG = faG>255?0:255-faG;
                    faB = faB>255?0:255-faB;
                
                    // Destination color is kept unchanged.
                    int dr = (dv >>> 16) & 0xFF;
                    // Repacking only the low three bytes drops whatever the destination held in
                    // its top byte, so 0xFF102030 is stored as 0x00102030.
                    int dg = (dv >>>  8) & 0xFF;
                    int db = (dv       ) & 0xFF;
                    
                    // Composite result.                
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }  
}
