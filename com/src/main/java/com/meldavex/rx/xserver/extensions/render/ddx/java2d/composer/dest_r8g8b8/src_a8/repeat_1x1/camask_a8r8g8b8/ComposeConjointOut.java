/*
 * Writes zero to every destination pixel covered by the clip; the source alpha, the mask value and
 * the earlier destination contents have no effect on what is stored. compose takes the destination
 * int array and stride from the destination drawable's buffer and the mask ints from the mask
 * image, then steps through each clip box row by row.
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

public class ComposeConjointOut implements IComposer {
    private final BufferedImage maskImage;
    
    public ComposeConjointOut(BufferedImage maskImage) {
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
        
        // When no clip is passed, a region spanning the drawable's extents is built, so the whole
        // destination ends up zero.
        if(dstClipOnSurface==null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for(Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            for(int y=dy1; y<dy2; y++) {
                int dstix = (y*dstStride) + dx1;
                // Both indices advance together along a row; for example, dstStride=800, dx1=20
                // and y=3 start at destination 2420, and with dstX=20, dstY=0 and maskStride=50
                // the mask starts at 150.
                int maskix = ((y-dstY)*maskStride) + (dx1-dstX);
                
                for(int x=dx1; x<dx2; x++, dstix++, maskix++) {
                    // Get mask pixel.
                    int mv = maskRawStorage[maskix];
                
                    // Composite result.                
                    dstRawStorage[dstix] = 0;
                }
            }
        }
    }   
}
