/*
 * Multiplies each destination RGB channel by a/255, where a comes from the 8-bit source at the
 * matching position. This happens only inside the clip region and the source's translated bounds.
 * The destination is handled as packed ints and the source as bytes. A missing region becomes the
 * destination's extents. Negative origins are moved to zero while their offset to x1/y1 is kept,
 * and then each region box is clipped and walked in row-major order.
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

public class ComposeInReverse
		implements
		IComposer {


	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region region, int x0, int y0, int x1, int y1) {
        IDDXDrawable dstOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer db = dstOwner.getBuffer();
        int[]  dst = (int[])db.getRawStorage();
        int   dstStride = db.getStorageStride();

        ISurfaceBuffer sb = srcOwner.getBuffer();
        byte[] src = (byte[])sb.getRawStorage();
        int   srcStride = sb.getStorageStride();


        if (region == null) {
            region = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Lifting x0 to zero and adding −x0 to x1 keeps toDestX equal to the original difference.
        if (x0 < 0) {
            x1 = x1 - x0;
            x0 = 0;
        }

        if (y0 < 0) {
            y1 = y1 - y0;
            y0 = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int sourceRight = srcPicture.getDrawable().getWidth() + translation.x;
        int sourceBottom = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = x1 - x0;
        int toDestY = y1 - y0;


        for (Box rect : region) {
            int left = rect.getX1();
            int top  = rect.getY1();
            int right = rect.getX2();
            int bottom = rect.getY2();

            // The start edges are raised to x0 + toDestX, which equals x1. The end edges are
            // capped so that source indexes stay within the source's translated width and height.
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
                int srcix =                   (h - toDestY) * srcStride + (left - toDestX);
                int dstix =  h *  dstStride +  left;

                for (int w = left; w < right; w++) {
                    // The byte arrives sign-extended, so it must be masked to read alpha 128 as
                    // 128 rather than −128.
                    int s_val = src[srcix];
                    int d_val = dst[dstix];

                    final int faDiv = (s_val & 0x000000ff);
                    // The second mask changes nothing because faDiv is already in 0..255; out_x is
                    // the source alpha itself.
                    int out_x = faDiv & 0xff;

                    // Alpha 255 keeps the channel, and alpha 0 zeroes it. Example: red 200 with
                    // alpha 128 gives (25600+127)/255 = 100.
                    int r = (((d_val >>> 16) & 0x000000ff) * out_x + 127) / 255;
                    int g = (((d_val >>>  8) & 0x000000ff) * out_x + 127) / 255;
                    int b = (((d_val       ) & 0x000000ff) * out_x + 127) / 255;

                    // The packed result leaves the top byte at zero.
                    dst[dstix] = r << 16 | (g << 8) | b;

                    srcix++;
                    dstix++;
                }
            }
        }
	}
}
