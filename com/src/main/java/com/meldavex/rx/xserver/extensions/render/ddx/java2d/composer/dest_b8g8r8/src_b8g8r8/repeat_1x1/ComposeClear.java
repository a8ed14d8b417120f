package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * Implementation of Clear for a b8g8r8 source and destination, with a repeating 1x1 source.
 * 
 */
public class ComposeClear implements IComposer {



    /**
     * Writes 0 to every clipped destination pixel, giving black with a zero top byte. The source
     * picture and all coordinates are ignored.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
            Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        // Get the destination buffer
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        // Use the whole destination drawable if no clip was given
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }
        
        // Set every pixel in the destination to 0
        for (Box box : dstClipOnSurface) {
            // Get the box as starting and ending coordinates
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            // Clear every destination point in the box
            for (int y = dy1; y < dy2; y++) {
                // Boxes are half-open: x2 and y2 are excluded, so a box with x1 == x2 or y1 == y2
                // writes nothing.
                int dstix = y * dstStride + dx1;
                for (int x = dx1; x < dx2; x++, dstix++) {
                    // Set the destination to 0
                    dstRawStorage[dstix] = 0;
                }
            }
        }
    }
}
