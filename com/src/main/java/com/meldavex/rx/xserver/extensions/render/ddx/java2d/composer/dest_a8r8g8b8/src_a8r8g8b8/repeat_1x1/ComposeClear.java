/*
 * Zeroes every destination pixel inside the clip, setting alpha and all colour channels to 0. The
 * source picture is never touched, so only the destination buffer and the clip matter. The
 * destination is a flat array of packed ints addressed as y*stride+x.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeClear implements IComposer {
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
            // Source - A8R8G8B8, only a single pixel available (repeat = N)
            // Destination - A8R8G8B8

        // Grab the drawable underlying the destination picture
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer dst = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])dst.getRawStorage();
        final int dstStride = dst.getStorageStride();

        // Without a clip, the region is built from the drawable's extents, so the whole drawable
        // is cleared.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (final Box box : dstClipOnSurface) {    // Only iterate on rectangles specified in the clip
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                // This is the row start in the flat array; with stride 100, y 3 and x1 10 it is
                // 310, and x2 is excluded.
                int dstix = y*dstStride+dx1;

                for (int x = dx1; x < dx2; x++, dstix++) {
                    dstRawStorage[dstix] = 0;
                }
            }
        }
    }
}
