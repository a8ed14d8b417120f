package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * Clear composition of nothing onto the destination image.
 * 
 * Source and Destination Factors:
 * Fs = 0.0
 * Fd = 0.0
 * 
 * Resultant Composition:
 * 0
 * 0
 */
public class ComposeClear implements IComposer {
    
    public ComposeClear() {}
    
    /**
     * Writes zero to every pixel inside the clip, bits 24 to 31 included. The source picture is
     * never touched.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination must be an int array with one pixel per element, and the stride counts
        // elements rather than bytes.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        //use the whole drawable when no clip is given
        if(dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        //compose each surface rectangle
        for(Box box : dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();
            // Boxes are half-open, so y2 and x2 are excluded. An empty region writes nothing, and
            // a box outside the buffer throws after earlier boxes are already cleared.
            for(int y = dy1; y < dy2; ++y) {
                //compose the pixels for this scanline
                int dix = (y * dstStride) + dx1;
                for(int x = dx1; x < dx2; ++x) {
                    //render nothing to the destination
                    dstRawStorage[dix] = 0;
                    //increment on the next pixel
                    ++dix;
                }
            }
        }
    }
}
