/*
 * Checks whether every pixel of a pixmap holds the same value, so the pixmap can be treated as a
 * solid color. detectUniformPixmap locks the drawable's surface, compares each pixel row by row
 * against the first stored pixel, and records the outcome in the two fields that the getters
 * report, so it must run before they are read.
 */
package com.meldavex.rx.xserver.ddx.javami.pixmap.surface32;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.structures.Mask;

/**
 * Encapsulates information on whether or not the pixmap is a "uniform tile" (a solid color).
 */
public class UniformPixmap {

    private final Pixmap pixmap;

    private int pixel;
    private boolean tileIsPixel;

    public UniformPixmap(Pixmap _pixmap) {
        this.pixmap = _pixmap;
    }

    public int getPixel() {
        return pixel;
    }

    public boolean isTileIsPixel() {
        return tileIsPixel;
    }

    public void detectUniformPixmap() {
        assert pixmap.getHeight() > 0;

        // Reset first so that an early return on the first mismatch leaves the pixmap reported as
        // not uniform, with pixel 0.
        tileIsPixel = false;
        pixel = 0;

        pixmap.getDDXDrawable().acquireDrawingSurface();
        try {
            int[] mem;
            int height;
            int width;
            ISurfaceBuffer buffer = pixmap.getDDXDrawable().getBuffer();
            width = pixmap.getWidth();
            height = pixmap.getHeight();
            mem = (int[]) buffer.getRawStorage();
            int linesize = buffer.getPixelStride();
            int testpixel = mem[0];

            for (int h = 0; h < height; ++h) {
                // Rows start linesize entries apart, so entries past width are skipped; with width
                // 3 and linesize 4, indices 0-2, then 4-6, and so on are compared.
                int mi = h * linesize;
                for (int w = 0; w < width; ++w) {
                    if (mem[mi] != testpixel) return;
                    ++mi;
                }
            }

            pixel = testpixel & Mask.nBits(buffer.getDepth());
            tileIsPixel = true;
        }
        finally {
            // Runs on the early return too, so the surface is released on every path.
            pixmap.getDDXDrawable().releaseDrawingSurface();
        }
    }
}
