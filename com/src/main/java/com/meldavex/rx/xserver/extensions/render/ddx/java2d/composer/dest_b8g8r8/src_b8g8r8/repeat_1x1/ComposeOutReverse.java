/*
 * Fills each destination pixel inside the clip with zero without touching the source picture. The
 * destination surface's int array and row stride are fetched once. A null clip is replaced by a
 * region spanning the whole drawable, and each box is then scanned row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeOutReverse implements IComposer {
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int [] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        // A null clip means no clipping, so the region built from the drawable extents makes the
        // loops cover the full drawable.
        if(dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for(Box box:dstClipOnSurface) {
            final int box_x1 = box.getX1();
            final int box_y1 = box.getY1();
            final int box_x2 = box.getX2();
            final int box_y2 = box.getY2();
             for(int y=box_y1; y<box_y2; y++) {
                int dstix = y*dstStride+box_x1;
                // Boxes are half-open, so a box from x1=4 to x2=7 writes the three pixels 4, 5 and
                // 6.
                for(int x=box_x1; x<box_x2; x++) {
                    dstRawStorage[dstix] = 0;
                    dstix++;
                }
            }
        }
    }
}
