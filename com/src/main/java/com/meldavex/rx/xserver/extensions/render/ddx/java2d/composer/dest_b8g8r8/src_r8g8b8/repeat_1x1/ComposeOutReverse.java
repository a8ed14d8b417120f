/*
 * Sets each destination pixel covered by the clip to 0, leaving all other pixels alone; the source
 * picture is not touched. The destination's int storage and stride come from its surface buffer, a
 * missing clip becomes a single box over the drawable, and each box is filled row by row with a
 * running index.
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
 * PictOpOutReverse
 * <p/>
 * source_pixel_components * (1 - dest_alpha)
 */

public class ComposeOutReverse implements IComposer {
    @Override
    public void compose(Picture src, Picture dst, Region dstClipOnSurface, int xSrc, int ySrc, int xDst, int yDst) {
        IDDXDrawable dstDrawable = dst.getDrawable().getDDXDrawable();

        ISurfaceBuffer dstSurfaceBuffer = dstDrawable.getBuffer();
        int[] dstData = (int[]) dstSurfaceBuffer.getRawStorage();
        int dstStride = dstSurfaceBuffer.getStorageStride();

        // With no clip given, the fill covers the drawable's whole extents, built as a one-box
        // region.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dst.getDrawable().getDrawableExtents());
        }

        for (Box rect : dstClipOnSurface) {
            int x1d = rect.getX1();
            int y1d = rect.getY1();
            int x2d = rect.getX2();
            int y2d = rect.getY2();

            for (int yd = y1d; yd < y2d; yd++) {
                // Start of the row within the box: row times stride plus left edge, in int
                // elements. Each box must lie inside the storage, or the write throws
                // ArrayIndexOutOfBoundsException.
                int dstix = yd * dstStride + x1d;

                for (int xd = x1d; xd < x2d; xd++) {
                    dstData[dstix] = 0;
                    dstix++;
                } //endfor (xd = x1d; xd < x2d; xd++)
            }    //endfor (yd = y1d; yd < y2d; yd++)
        }
    }
}
