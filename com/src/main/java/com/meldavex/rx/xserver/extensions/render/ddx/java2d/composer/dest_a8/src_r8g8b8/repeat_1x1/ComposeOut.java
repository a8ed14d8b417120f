/*
 * Inverts an 8-bit destination in place: each byte inside the clip boxes, or inside the drawable's
 * extents when clip is null, becomes 255 minus its old value. The result depends on the
 * destination byte alone.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * Compositing: - d = s - na = clamp [Aa * INV(Ab)]
 */
public class ComposeOut implements IComposer {

    @Override
    public void compose(final Picture src, final Picture dst, final Region clip, final int xSrc, final int ySrc,
            final int xDst, final int yDst) {
        final IDDXDrawable ddxDrawable = dst.getDrawable().getDDXDrawable();
        final ISurfaceBuffer buffer = ddxDrawable.getBuffer();
        final byte[] dstData = (byte[]) buffer.getRawStorage();

        // Stride is the byte distance between rows, used below to locate each box row in the flat
        // array.
        final int dstStride = buffer.getStorageStride();

        Region cl = clip;
        if (cl == null) {
            cl = RegionFactory.getInstance().createRegion(dst.getDrawable().getDrawableExtents());
        }

        int x1;
        int y1;
        int x2;
        int y2;
        int fa;
        int da;
        int dstix;
        byte dv;

        for (final Box tmp : cl) {
            x1 = tmp.getX1();
            y1 = tmp.getY1();
            x2 = tmp.getX2();
            y2 = tmp.getY2();

            for (int y = y1; y < y2; y++) {
                // x2 and y2 are exclusive, and a box lying past the buffer makes the array access
                // throw.
                dstix = (y * dstStride) + x1;
                for (int x = x1; x < x2; x++) {
                    dv = dstData[dstix];

                    // Masking keeps d in 0..255, so fa also lies in 0..255; for example 0x40 (64)
                    // becomes 191, and 0 becomes 255.
                    fa = 0xFF - (dv & 0xFF);

                    da = fa;
                    dstData[dstix] = (byte) da;

                    dstix++;
                }
            }
        }
    }
}
