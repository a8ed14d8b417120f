/*
 * Copies one solid colour, read from the first element of the source storage, into every
 * destination pixel inside the clip, converting its byte order on the way. The destination's int
 * storage and row stride come from its surface buffer, and a null clip is replaced by a one-box
 * region over the drawable. Each box is then filled row by row. Existing destination values are
 * overwritten without being read.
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
 * PictOpSrc
 * <p/>
 * source_pixel_components * 1
 */
public class ComposeSrc implements IComposer {
    @Override
    public void compose(Picture src, Picture dst, Region dstClipOnSurface, int xSrc, int ySrc, int xDst, int yDst) {
        IDDXDrawable dstDrawable = dst.getDrawable().getDDXDrawable();
        IDDXDrawable srcDrawable = src.getDrawable().getDDXDrawable();

        ISurfaceBuffer dstSurfaceBuffer = dstDrawable.getBuffer();
        int[] dstData = (int[]) dstSurfaceBuffer.getRawStorage();
        int dstStride = dstSurfaceBuffer.getStorageStride();

        ISurfaceBuffer srcSurfaceBuffer = srcDrawable.getBuffer();
        int[] srcData = (int[]) srcSurfaceBuffer.getRawStorage();

        // The source must hold at least one element, because only index 0 is read; the colour is
        // read once and reused for every pixel.
        int solid = srcData[0];
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dst.getDrawable().getDrawableExtents());
        }

        for (Box rect : dstClipOnSurface) {
            int x1d = rect.getX1();
            int y1d = rect.getY1();
            int x2d = rect.getX2();
            int y2d = rect.getY2();

            for (int yd = y1d; yd < y2d; yd++) {
                // The row's first covered pixel, in int elements; boxes must lie inside the
                // destination storage, or the store throws ArrayIndexOutOfBoundsException.
                int dstix = yd * dstStride + x1d;
                for (int xd = x1d; xd < x2d; xd++) {
                    // Red is taken from bits 16-23 and blue from the low byte, then swapped on
                    // store: 0x00AA5510 is written as 0x001055AA. Source bits 24-31 do not reach
                    // the destination.
                    int dstR = (solid >>> 16) & 0xff;
                    int dstG = (solid >>> 8) & 0xff;
                    int dstB = (solid & 0xff);
                    dstData[dstix] = (dstB << 16) | (dstG << 8) | dstR;
                    dstix++;
                }
            }
        }
    }
}
