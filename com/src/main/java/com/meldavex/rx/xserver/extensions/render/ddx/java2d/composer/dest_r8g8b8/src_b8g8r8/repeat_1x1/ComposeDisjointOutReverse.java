/*
 * Sets every destination pixel inside the clip, or across the drawable extents when the clip is
 * null, to zero, using only the destination buffer and never touching the source picture. Each
 * pixel is read and scaled by a zero factor, so its old value has no effect on the result.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

//
//  bd = bd*(1-sa) = 0
// 	bs = 0
//
public class ComposeDisjointOutReverse implements IComposer
{
    public void compose(Picture src, Picture dst, Region clipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable dstDrawable = dst.getDrawable().getDDXDrawable();

        ISurfaceBuffer dstRaw = dstDrawable.getBuffer();
        int dstData[] = (int[])dstRaw.getRawStorage();
        int dstStride = dstRaw.getStorageStride();

		if (clipOnSurface == null) {
            clipOnSurface = RegionFactory.getInstance().createRegion(dst.getDrawable().getDrawableExtents());
        }

		for (Box clip : clipOnSurface) {

            int minClipX = clip.getX1();
            int minClipY = clip.getY1();
            int maxClipX = clip.getX2();
            int maxClipY = clip.getY2();

			for (int y = minClipY; y < maxClipY; y++) {
				// Rows start at y*stride+x1 in the int array; clip coordinates are used as surface
				// indices with no offset.
				int dstix = (y * dstStride)+minClipX;
				for (int x = minClipX; x < maxClipX; x++, dstix++) {

					int dv = dstData[dstix];
					
					int fb = 0;
					// fb is 0, below 255, so the clamp leaves it at 0 and every channel becomes
					// (c*0+127)/255 = 0.
					fb = (fb > 255 ? 255 : fb);

					int dr = 0;
					int dg = 0;
					int db = 0;

					dr = ((((dv >>> 16)&0xff)*fb+0x7F)/255);
					dg = ((((dv >>> 8)&0xff)*fb+0x7F)/255);
					db = (((dv&0xff)*fb+0x7F)/255);
					
					dstData[dstix] = (dr<<16)|(dg<<8)|db;
				}
			}
        }
    }
}
