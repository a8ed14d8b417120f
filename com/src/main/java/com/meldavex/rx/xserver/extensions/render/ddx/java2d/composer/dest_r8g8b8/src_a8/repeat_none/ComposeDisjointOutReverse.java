/*
 * Darkens each pixel of an RGB destination by the inverse of an 8-bit alpha source, inside a clip
 * region. compose fetches the destination's int storage and the source's byte storage. It falls
 * back to the destination's full extents when no region is given and moves negative origins to
 * zero. It then clips every region box to the source's translated bounds and scales each
 * destination channel by (255 − alpha)/255.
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

public class ComposeDisjointOutReverse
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

        // Moving a negative x0 to zero shifts x1 by the same amount, so toDestX keeps its value:
        // x0 = -3, x1 = 10 becomes 0 and 13, and toDestX stays 13.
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

            // Since x0 + toDestX equals x1, the box starts no earlier than x1. Its far edges are
            // capped at the source's translated size shifted by toDestX, so source column zero
            // lands on destination column toDestX.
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
                    // A Java byte is sign-extended here, so the 0xff mask below is needed to get
                    // alpha back as 0..255.
                    int s_val = src[srcix];
                    int d_val = dst[dstix];
                    // This reduces to 255 − alpha, so the clamp on the next line never fires.
                    // Example: alpha 64 and red 200 give out_x 191, and (200*191+127)/255 = 150.
                    int out_a = (255 * (255 - (s_val & 0x000000ff))) / 255;
                    int out_x = out_a > 255 ? 255           : out_a;

                    int r = (((d_val >>> 16) & 0x000000ff) * out_x + 127) / 255;
                    int g = (((d_val >>>  8) & 0x000000ff) * out_x + 127) / 255;
                    int b = (((d_val       ) & 0x000000ff) * out_x + 127) / 255;

                    // The top byte is written as zero, so any alpha the destination pixel held is
                    // cleared.
                    dst[dstix] = r << 16 | (g << 8) | b;

                    srcix++;
                    dstix++;
                }
            }
        }
	}
}
