/*
 * Sets every destination int inside the clip boxes to zero, or inside the whole drawable extents
 * when the clip is null. The source picture and the coordinates play no part.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeClear implements IComposer {

	public void compose (Picture srcPicture,
						 Picture dstPicture, Region dstClipOnSurface, 
						 int srcX, 
						 int srcY, 
						 int dstX, 
						 int dstY) {		
		final IDDXDrawable dstdrawable = dstPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer dstsurface = dstdrawable.getBuffer();
		final int[] dstRawStorage = (int[]) dstsurface.getRawStorage();

		final int dstStride = dstsurface.getStorageStride();
		
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		int x1 = 0;
		int x2 = 0;
		int y1 = 0;
		int y2 = 0;
		int dstix = 0;

		for (Box box : dstClipOnSurface) {
			x1 = box.getX1();
			y1 = box.getY1();
			x2 = box.getX2();
			y2 = box.getY2();
			
			for (int yd = y1; yd < y2; yd++) {
				// Start of the row span. Boxes are half-open, so a box from 0,0 to 4,2 zeroes
				// eight ints.
				dstix = yd * dstStride + x1;
				for (int xd = x1; xd < x2; xd++) {
					dstRawStorage[dstix] = 0;
					dstix++;
				}								
			}
		}		
	}
}
