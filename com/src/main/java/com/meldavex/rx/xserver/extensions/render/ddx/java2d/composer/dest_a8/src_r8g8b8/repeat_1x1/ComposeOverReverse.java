/*
 * Sets every destination byte inside the clip boxes, or inside the drawable's extents when clip is
 * null, to 255 in an 8-bit buffer. It reads each byte, takes its complement and adds the byte
 * back, and that sum is 255 for any input.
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
 * Compositing: - na = Ad + (1 - Ad) * As
 */
public class ComposeOverReverse implements IComposer {

    @Override
    public void compose(final Picture src, final Picture dst, final Region clip, final int xSrc, final int ySrc,
            final int xDst, final int yDst) {
        final IDDXDrawable ddxDrawable = dst.getDrawable().getDDXDrawable();
        final ISurfaceBuffer buffer = ddxDrawable.getBuffer();
        final byte[] dstData = (byte[]) buffer.getRawStorage();

        // Stride is the number of bytes per row, used to find each row's first pixel.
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
                // x2 and y2 are exclusive, and boxes outside the array make the access throw.
                dstix = (y * dstStride) + x1;
                for (int x = x1; x < x2; x++) {
                    dv = dstData[dstix];

                    fa = 0xFF - (dv & 0xFF);

                    // (255 - d) + d is 255 for every d in 0..255; for example d = 30 gives 225 +
                    // 30 = 255.
                    da = fa + (dv & 0xFF);
                    if (da > 255) {
                        da = 255;
                    }

                    dstData[dstix] = (byte) da;

                    dstix++;
                }
            }
        }
    }

}
