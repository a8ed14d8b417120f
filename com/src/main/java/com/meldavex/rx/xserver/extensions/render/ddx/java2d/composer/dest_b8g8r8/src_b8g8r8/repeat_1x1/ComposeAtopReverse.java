package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * Implementation of AtopReverse for a b8g8r8 source and destination, with a repeating 1x1 source.
 * This is a no-op in this combination.
 * 
 */
public class ComposeAtopReverse implements IComposer {



    /**
     * The color channels of each clipped pixel come out unchanged. The only effect is that every
     * pixel's top byte in the region becomes 0. The source picture and all coordinates are
     * ignored.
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
        
        // For each clip box, keep the destination color of every point
        for (Box box : dstClipOnSurface) {
            // Get the box as starting and ending coordinates
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            // Loop through all destination points and re-pack their color channels
            for (int y = dy1; y < dy2; y++) {
                // dstStride is the row length in ints, so this is the index of the box's first
                // pixel in row y.
                int dstix = y * dstStride + dx1;
                for (int x = dx1; x < dx2; x++, dstix++) {
                    int dr, dg, db;

                    // Separate the destination value into its individual color channels,
                    // dropping the top byte.
                    int dv = dstRawStorage[dstix];
                    dr = (dv >>>  0 & 0xff);
                    dg = (dv >>>  8 & 0xff);
                    db = (dv >>> 16 & 0xff);
                    
                    // Re-pack the destination color channels
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | (dr);
                }
            }
        }
    }

}
