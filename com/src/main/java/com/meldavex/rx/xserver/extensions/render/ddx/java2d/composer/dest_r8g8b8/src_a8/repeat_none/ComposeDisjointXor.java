/*
 * Scales every destination RGB pixel inside a clip region by (255 − a)/255, where a is the
 * matching 8-bit value from an alpha-only source. Both surfaces' raw arrays and strides are
 * fetched up front. The region defaults to the destination's extents, and negative origins are
 * lifted to zero while the offset toDestX/toDestY is kept. Each region box is then limited to the
 * source's translated bounds, and the pixels are visited in row-major order with paired source and
 * destination indexes.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeDisjointXor
		implements
		IComposer {


	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region region, int x0, int y0, int x1, int y1) {
        final IDDXDrawable dstOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer db = dstOwner.getBuffer();
              final int[]  dst = (int[])db.getRawStorage();
        final int   dstStride = db.getStorageStride();

        final ISurfaceBuffer sb = srcOwner.getBuffer();
        final byte[] src = (byte[])sb.getRawStorage();
        final int   srcStride = sb.getStorageStride();


        if (region == null) {
            region = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Shifting x1 by −x0 when x0 is negative keeps x1 − x0 the same, so the
        // source-to-destination offset survives the move to zero.
        if (x0 < 0) {
            x1 = x1 - x0;
            x0 = 0;
        }

        if (y0 < 0) {
            y1 = y1 - y0;
            y0 = 0;
        }

        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int sourceRight = srcPicture.getDrawable().getWidth() + translation.x;
        final int sourceBottom = srcPicture.getDrawable().getHeight() + translation.y;

        final int toDestX = x1 - x0;
        final int toDestY = y1 - y0;

        for (Box rect : region) {
            int left = rect.getX1();
            int top  = rect.getY1();
            int right = rect.getX2();
            int bottom = rect.getY2();

            // Lower edges are lifted to the shifted origin and upper edges capped at
            // sourceRight/sourceBottom plus the offset. A box that ends up empty makes the loops
            // below run zero times.
            if (left < x0 + toDestX) {
                left = x0 + toDestX;
            }
            if (top < y0 + toDestY) {
                top = y0 + toDestY;
            }
            if (right > sourceRight + toDestX) {
                right = sourceRight + toDestX;
            }
            if (bottom > sourceBottom + toDestY) {
                bottom = sourceBottom + toDestY;
            }

            for (int h = top; h < bottom; h++) {
                // Source indexes step back by the offset, so destination (toDestX, toDestY) reads
                // source element 0 of row 0.
                int srcix =                   (h - toDestY) * srcStride + (left - toDestX);
                int dstix =  h *  dstStride +  left;

                for (int w = left; w < right; w++) {
                    // The value is a sign-extended byte, so each use below masks it with 0xff.
                    int s_val = src[srcix];
                    int d_val = dst[dstix];
                    int out_a = 0;
                    final int faDiv = (s_val & 0x000000ff);
                    if (faDiv == 0) {
                        out_a = 0x7FFFFFFF;
                    } else
                    {
                        out_a = 0 / faDiv;
                    }
                    int out_x = out_a > 255 ? 255           : out_a;

                    // 255*(255 − a)/255 is exactly 255 − a, so out_y ranges over 0..255. For
                    // example, a = 200 gives 55.
                    int out_b = 255 * (255 - (s_val & 0x000000ff));
                    int out_y;
                    out_b = out_b / 255;
                    out_y = out_b > 255 ? 255           : out_b;

                    // Each channel is multiplied by out_y/255 with rounding. Green 180 with out_y
                    // 55 gives (9900+127)/255 = 39.
                    int r = (((d_val >>> 16) & 0x000000ff) * out_y + 127) / 255;
                    int g = (((d_val >>>  8) & 0x000000ff) * out_y + 127) / 255;
                    int b = (((d_val       ) & 0x000000ff) * out_y + 127) / 255;

                    // The result has zero in bits 24–31, whatever the destination held there.
                    dst[dstix] = r << 16 | (g << 8) | b;

                    srcix++;
                    dstix++;
                }
            }
        }
    }
}
