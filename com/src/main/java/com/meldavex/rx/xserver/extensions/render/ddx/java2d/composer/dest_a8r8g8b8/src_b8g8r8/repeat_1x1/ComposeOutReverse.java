/*
 * Clears every destination pixel inside the clip to the all-zero word, meaning zero alpha and zero
 * colour. Neither the source picture nor the old destination contents are read. The clip boxes are
 * walked row by row over the packed int storage.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeOutReverse implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        // When no clip is given, a region covering the drawable's extents is used, so the whole
        // drawable is cleared.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for (int y = dy1; y < dy2; y++) {
                // The row start is y times the stride plus x1. Boxes must lie inside the storage
                // or the array write throws.
                int dstix = y * dstStride + dx1;
                for (int x = dx1; x < dx2; x++) {
                    int da = 0;
                    int dr = 0;
                    int dg = 0;
                    int db = 0;
                    // All four components are zero, so the packed word stored is 0.
                    dstRawStorage[dstix] = (da << 24 | dr << 16 | dg << 8 | db);
                    dstix++;
                }
            }
        }
    }

}
