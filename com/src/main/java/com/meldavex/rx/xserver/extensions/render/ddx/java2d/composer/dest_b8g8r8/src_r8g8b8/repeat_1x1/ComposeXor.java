/*
 * Writes 0 to each destination pixel covered by the clip region and never reads the source
 * picture. It gets the destination's raw int storage and stride from its surface buffer,
 * substitutes a one-box region over the drawable's extents when no clip is given, and clears each
 * box row by row, moving an index along the row.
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
 * PictOpXor
 * <p/>
 * dest_pixel_components * (1 - source_alpha)
 * source_pixel_components * (1 - dest_alpha)
 */

public class ComposeXor implements IComposer {
    @Override
    public void compose(Picture src, Picture dst, Region dstClipOnSurface, int xSrc, int ySrc, int xDst, int yDst) {
        IDDXDrawable dstDrawable = dst.getDrawable().getDDXDrawable();

        ISurfaceBuffer dstSurfaceBuffer = dstDrawable.getBuffer();
        int[] dstData = (int[]) dstSurfaceBuffer.getRawStorage();
        int dstStride = dstSurfaceBuffer.getStorageStride();

        // A null clip means the full drawable, so the region is built from its extents.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dst.getDrawable().getDrawableExtents());
        }

        for (Box rect : dstClipOnSurface) {
            int x1d = rect.getX1();
            int y1d = rect.getY1();
            int x2d = rect.getX2();
            int y2d = rect.getY2();

            for (int yd = y1d; yd < y2d; yd++) {
                // Row start is row times stride plus the left edge, counted in int elements; boxes
                // are half-open and must fit inside the storage.
                int dstix = yd * dstStride + x1d;

                for (int xd = x1d; xd < x2d; xd++) {
                    dstData[dstix] = 0;
                    dstix++;
                }
            }
        }
    }
}
