/*
 * Rewrites each byte of an 8-bit destination in place, over each box of the clip region, or over
 * the drawable's extents when clip is null. The new byte comes only from the old one, through the
 * Fa/Fb blend in the class comment, and for every byte that blend yields 255 minus the old value.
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
 * Compositing: - na = clamp[(Aa * Fa + Ab * Fb) / 255], Fa = INV(Ab), Fb = clamp[0 / Ab]
 */
public class ComposeDisjointXor implements IComposer {

    @Override
    public void compose(final Picture src, final Picture dst, final Region clip, final int xSrc, final int ySrc,
            final int xDst, final int yDst) {
        final IDDXDrawable ddxDrawable = dst.getDrawable().getDDXDrawable();
        final ISurfaceBuffer buffer = ddxDrawable.getBuffer();
        final byte[] dstData = (byte[]) buffer.getRawStorage();

        final int dstStride = buffer.getStorageStride();

        Region cl = clip;
        if (cl == null) {
            cl = RegionFactory.getInstance().createRegion(dst.getDrawable().getDrawableExtents());
        }

        int x1;
        int y1;
        int x2;
        int y2;
        int dstix;
        byte dv;
        int fa;
        int fb;
        int da;

        for (final Box tmp : cl) {
            x1 = tmp.getX1();
            y1 = tmp.getY1();
            x2 = tmp.getX2();
            y2 = tmp.getY2();

            for (int y = y1; y < y2; y++) {
                // The buffer holds one byte per pixel with rows stride bytes apart, and x2 and y2
                // are exclusive.
                dstix = (y * dstStride) + x1;

                for (int x = x1; x < x2; x++) {
                    dv = dstData[dstix];

                    // Masking makes d 0..255, so fa is exactly 255 - d.
                    fa = (0xFF * (0xFF - (dv & 0xFF))) / 0xFF;
                    if (fa > 255) {
                        fa = 255;
                    }

                    // fb is 0 for any nonzero d; d = 0 takes the MAX_VALUE branch, which the clamp
                    // cuts to 255.
                    fb = (0 == (dv & 0xFF)) ? Integer.MAX_VALUE : ((0x00 << 16) / (dv & 0xFF));
                    if (fb > 255) {
                        fb = 255;
                    }

                    // The +127 rounds to nearest: d = 100 gives fa = 155 and (39525 + 127) / 255 =
                    // 155.
                    da = ((0xFF * fa) + ((dv & 0xFF) * fb) + 127) / 0xFF;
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
