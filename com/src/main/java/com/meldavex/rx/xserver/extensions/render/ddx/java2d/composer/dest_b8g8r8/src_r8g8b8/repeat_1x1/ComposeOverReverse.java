/*
 * Rewrites each destination pixel inside the clip from its own red, green and blue channels,
 * keeping them in place and leaving bits 24-31 zero; the source picture is never read. A null clip
 * becomes one box over the drawable's extents, and every box is walked row by row through the
 * destination's int storage using its stride.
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
 * PictOpOverReverse
 * <p/>
 * dest_pixel_components * 1
 * source_pixel_components * (1 - dest_alpha)
 */

public class ComposeOverReverse implements IComposer {
    @Override
    public void compose(Picture src, Picture dst, Region dstClipOnSurface, int xSrc, int ySrc, int xDst, int yDst) {
        IDDXDrawable dstDrawable = dst.getDrawable().getDDXDrawable();

        ISurfaceBuffer dstSurfaceBuffer = dstDrawable.getBuffer();
        int[] dstData = (int[]) dstSurfaceBuffer.getRawStorage();
        int dstStride = dstSurfaceBuffer.getStorageStride();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dst.getDrawable().getDrawableExtents());
        }

        // Boxes are half-open, x2 and y2 excluded, and must fit inside the storage.
        for (Box rect : dstClipOnSurface) {
            int x1d = rect.getX1();
            int y1d = rect.getY1();
            int x2d = rect.getX2();
            int y2d = rect.getY2();

            for (int yd = y1d; yd < y2d; yd++) {
                int dstix = yd * dstStride + x1d;

                for (int xd = x1d; xd < x2d; xd++) {
                    // The pixel is unpacked in the destination's own layout, red low and blue at
                    // bits 16-23, and repacked at the same positions, so only the top byte
                    // changes: 0xFF332211 becomes 0x00332211.
                    int dstv = dstData[dstix];

                    int dstR = dstv & 0xff;
                    int dstG = (dstv >>> 8) & 0xff;
                    int dstB = (dstv >>> 16) & 0xff;

                    dstData[dstix] = (dstB << 16) | (dstG << 8) | dstR;
                    dstix++;
                }
            }
        }
    }
}
