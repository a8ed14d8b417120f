/*
 * Multiplies each destination pixel of an a8r8g8b8 surface, in place, by the matching mask
 * channel; the source picture is never read. compose walks every box of the clip region row by
 * row, or the drawable's full extents when the clip is null. A destination index and a mask index
 * advance together, starting from the mask origin at (dstX, dstY).
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeInReverse implements IComposer {

    /**
     * Per-channel factors, with red in the low byte, green in the next byte and blue in bits
     * 16–23; the image width is used as the mask stride.
     */
    private final BufferedImage maskImage;
    
    public ComposeInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }
    
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
            int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        
        for (Box box: dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            for (int y = dy1; y < dy2; y++) {
                int dstix = y*dstStride + dx1;
                // The mask must cover every clip box, because neither index is bounds-checked.
                int maskix = (y - dstY)*maskStride + (dx1 - dstX);
                
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // A factor of 255 keeps alpha as it is: (a*255 + 127)/255 = a for any a from 0
                    // to 255.
                    int fbA = 255;
                    int fbR = mv & 0xFF;
                    int fbG = (mv >>> 8) & 0xFF;
                    int fbB = (mv >>> 16) & 0xFF;
                    
                    int da = ((dv >>> 24)*fbA + 127)/255;
                    int dr = (((dv >>> 16) & 0xFF)*fbR + 127)/255;
                    // Example: dest green 200 with mask green 128 gives (25600 + 127)/255 = 100.
                    int dg = (((dv >>> 8) & 0xFF)*fbG + 127)/255;
                    int db = (((dv) & 0xFF)*fbB + 127)/255;
                    
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    
                    dstix = dstix + 1;  
                    maskix = maskix + 1;  
                }
            }
        }
    }
}
