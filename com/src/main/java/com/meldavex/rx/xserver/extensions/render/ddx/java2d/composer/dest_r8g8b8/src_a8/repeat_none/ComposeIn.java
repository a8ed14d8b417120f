/*
 * Clears destination pixels to zero inside a clip region, over the area the source covers. Only
 * the source's size and surface translation are used, never its pixels. The region defaults to the
 * destination's extents, and negative origins move to zero before each region box is clipped.
 * Every pixel left in each box is then overwritten with black and a zero top byte.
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

public class ComposeIn
		implements
		IComposer {


	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region region, int x0, int y0, int x1, int y1) {
        final IDDXDrawable dstOwner = dstPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer db = dstOwner.getBuffer();
              final int[]  dst = (int[])db.getRawStorage();
        final int   dstStride = db.getStorageStride();

        if (region == null) {
            region = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative x0 is raised to zero and x1 grows by the same amount, keeping toDestX equal
        // to the original x1 − x0.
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

            // The clip keeps writes inside the source's footprint: with toDestX 4, source width 10
            // and no translation, columns 4 through 13 can be cleared.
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
                // The index is computed per row from the stride, so padding at the end of each row
                // is never touched.
                int dstix =  h *  dstStride +  left;

                for (int w = left; w < right; w++) {
                    // Any alpha or colour is discarded; the value written does not depend on
                    // either surface's pixels.
                    dst[dstix] = 0;

                    dstix++;
                }
            }
        }
	}
}
