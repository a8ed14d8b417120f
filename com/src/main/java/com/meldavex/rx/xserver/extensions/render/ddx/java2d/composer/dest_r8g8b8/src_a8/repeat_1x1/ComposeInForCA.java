/*
 * Zeroes each destination pixel inside the clip, with no read of the source picture. When no clip
 * region is supplied, one covering the destination drawable's extents is created and used. Boxes
 * come from the region's iterator and are filled one row at a time.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeInForCA implements IComposer {
    public ComposeInForCA() {
    }

    public void compose(final Picture srcPicture, 
            final Picture dstPicture, final Region dstClipOnSurface, 
            final int srcX, final int srcY, final int dstX, final int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        
        // Destination storage must be an int array with one element per pixel, or the cast throws
        // ClassCastException.
        final int []dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        
        final int dstStride = surfaceBuffer.getStorageStride();

        Region clipRegion = dstClipOnSurface;
        if (clipRegion == null){
            clipRegion=RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
            
        for (final Box box : clipRegion) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();
                
            for (int y=dy1;y<dy2;y++){
                // The row start is y times the stride plus the left edge; stride 800 and a box
                // corner at (0,2) give 1600.
                int dstix=y*dstStride+dx1;
                for (int x=dx1;x<dx2;x++) {
                    // All 32 bits are cleared, not just the colour channels.
                    dstRawStorage[dstix]= 0;
                    dstix++;
                }
            }
        }
    }
}
