/*
 * Rewrites each destination pixel inside the clip with its own RGB channels, so the only change is
 * that bits 24 to 31 become zero. No source buffer is fetched and the offsets are ignored. A null
 * clip is widened to the whole drawable, and boxes are walked row by row with the storage stride.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeAtopReverse implements IComposer {
    @Override
    public void compose(
                        final Picture srcPicture, final Picture dstPicture,
                        Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY) {
        
        // Get the buffers etc required to do the composition
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        
        // Calculate the region we will be working on
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
         }

        
        // Walk through the clip of the surface
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            for (int y = dy1; y < dy2; y++) {
                // Boxes are used as given, so they must lie within the surface storage for these
                // indices to stay in range.
                int dstix = (y * dstStride) + dx1;
                // Loop over X
                for (int x = dx1; x < dx2; x++) {

                    // Unpacking and repacking the same pixel keeps red, green and blue exact, so
                    // 0x80FF2010 becomes 0x00FF2010.
                    int dv = dstRawStorage[dstix];
                    int dr = (dv >>> 16) & 0xFF;
                    int dg = (dv >>>  8) & 0xFF;
                    int db = (dv >>>  0) & 0xFF;

                    // Set the output
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

                    dstix++;
                }
            }
        }
        
    }
}
