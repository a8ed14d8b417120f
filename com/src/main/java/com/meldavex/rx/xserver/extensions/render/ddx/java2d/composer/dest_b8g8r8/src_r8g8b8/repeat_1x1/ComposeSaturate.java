/*
 * Mixes the single colour held in the first source element into every destination pixel inside the
 * clip, per channel, as round((source * fa + 255 * dest) / 255) capped at 255. The result is
 * repacked in the destination's layout, blue at bits 16-23 and red in the low byte, with bits
 * 24-31 zero. A null clip becomes one box covering the drawable, and boxes are processed row by
 * row through the destination's int storage and stride. The source pixel is read once, before the
 * loops.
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
 * PictOpSaturate
 * <p/>
 * source (alpha), destination (components) *
 * source (pixel), destination (pixel) *
 * <p/>
 * min (source_alpha, 1 - destination_alpha)
 */

public class ComposeSaturate implements IComposer {
    @Override
    public void compose(Picture src, Picture dst, Region dstClipOnSurface, int xSrc, int ySrc, int xDst, int yDst) {
        IDDXDrawable dstDrawable = dst.getDrawable().getDDXDrawable();
        IDDXDrawable srcDrawable = src.getDrawable().getDDXDrawable();

        ISurfaceBuffer dstSurfaceBuffer = dstDrawable.getBuffer();
        int[] dstData = (int[]) dstSurfaceBuffer.getRawStorage();
        int dstStride = dstSurfaceBuffer.getStorageStride();

        ISurfaceBuffer srcSurfaceBuffer = srcDrawable.getBuffer();
        int[] srcData = (int[]) srcSurfaceBuffer.getRawStorage();

        // Only element 0 of the source storage is used, so the same colour is mixed into every
        // covered pixel; the source must hold at least one element.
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
                int dstix = yd * dstStride + x1d;

                for (int xd = x1d; xd < x2d; xd++) {
                    int dstv = dstData[dstix];

                    // fa is the source channel's weight on a 0 to 255 scale; it is set to 0 here,
                    // and the cap below keeps it from exceeding 255.
                    int faDiv = 255;
                    int fa = 0;
                    if (fa > 255) {
                        fa = 255;
                    }

                    // Scaling the destination channel by 255 puts both terms on the same 0 to
                    // 255*255 scale; red comes from source bits 16-23 and destination bits 0-7.
                    int dstR = ((solid >>> 16) & 0xff) * fa + 255 * (dstv & 0xff);
                    // Adding 127 before dividing by 255 rounds to the nearest value instead of
                    // down. For example, with fa 0 and destination red 200, (51000 + 127) / 255 =
                    // 200.
                    dstR = (dstR + 127) / 255;
                    // Two weighted terms can add up to 2*255*255, which exceeds one channel after
                    // division, so the result is capped to fit in eight bits.
                    if (dstR > 255) {
                        dstR = 255;
                    }

                    // Green sits at bits 8-15 in both layouts, so it keeps its position.
                    int dstG = ((solid >>> 8) & 0xff) * fa + 255 * ((dstv >>> 8) & 0xff);
                    dstG = (dstG + 127) / 255;
                    if (dstG > 255) {
                        dstG = 255;
                    }

                    // Blue comes from the source's low byte and from the destination's bits 16-23.
                    int dstB = (solid & 0xff) * fa + 255 * ((dstv >>> 16) & 0xff);
                    dstB = (dstB + 127) / 255;
                    if (dstB > 255) {
                        dstB = 255;
                    }

                    // The pixel is repacked with blue high and red low, and bits 24-31 are left
                    // zero.
                    dstData[dstix] = (dstB << 16) | (dstG << 8) | dstR;
                    dstix++;
                }
            }
        }
    }
}
