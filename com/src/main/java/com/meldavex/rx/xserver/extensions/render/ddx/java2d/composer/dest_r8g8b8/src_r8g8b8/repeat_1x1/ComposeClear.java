/*
 * Sets every destination pixel inside the clip to zero, clearing RGB and the top byte alike. The
 * source picture and the offsets are not read. A null clip means the whole drawable's extents, and
 * each box is filled row by row using the surface stride.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeClear implements IComposer {
    @Override
    public void compose(
                        Picture srcPicture, Picture dstPicture,
                        Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY) {

        // Get the buffers etc required to do the composition
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();


        // Calculate the region we will be working on
        if (dstClipOnSurface == null) {
            // With no clip supplied, the entire drawable is cleared.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }


        // Walk through the clip of the surface
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                // Box edges are half-open: x runs from x1 up to but not including x2, so a box
                // with x1 = x2 writes nothing.
                int dstix = (y * dstStride) + dx1;
                // Loop over X
                for (int x = dx1; x < dx2; x++) {
                    dstRawStorage[dstix] = 0;
                    dstix++;
                }
            }
        }

    }
}
