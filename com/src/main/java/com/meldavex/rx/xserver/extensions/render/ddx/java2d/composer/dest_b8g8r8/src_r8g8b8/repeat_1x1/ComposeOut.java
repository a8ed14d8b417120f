/*
 * Clears every destination pixel inside the clip region to zero and never reads the source
 * picture. It gets the destination's raw int storage and row stride, falls back to the drawable's
 * full extents when no clip is given, then walks each box of the region row by row and writes 0
 * into each covered element.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * PictOpOut
 * <p/>
 * dest_pixel_components * (1 - source_alpha)
 */

public class ComposeOut implements IComposer {
    @Override
    public void compose(Picture src, Picture dst, Region dstClipOnSurface, int xSrc, int ySrc, int xDst, int yDst) {
        IDDXDrawable dstDrawable = dst.getDrawable().getDDXDrawable();

        ISurfaceBuffer dstSurfaceBuffer = dstDrawable.getBuffer();
        int[] dstData = (int[]) dstSurfaceBuffer.getRawStorage();
        int dstStride = dstSurfaceBuffer.getStorageStride();

        // A null clip stands for the whole drawable, so a one-box region is built from its extents
        // and the loop below needs no special case.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dst.getDrawable().getDrawableExtents());
        }

        for (Box rect : dstClipOnSurface) {
            int x1d = rect.getX1();
            int y1d = rect.getY1();
            int x2d = rect.getX2();
            int y2d = rect.getY2();

            for (int yd = y1d; yd < y2d; yd++) {
                // The stride counts int elements per row, so this is the first pixel of the row
                // inside the box; boxes are half-open, so x2 and y2 are never written.
                int dstix = yd * dstStride + x1d;

                for (int xd = x1d; xd < x2d; xd++) {
                    dstData[dstix] = 0;
                    dstix++;
                }
            }
        }
    }
}
