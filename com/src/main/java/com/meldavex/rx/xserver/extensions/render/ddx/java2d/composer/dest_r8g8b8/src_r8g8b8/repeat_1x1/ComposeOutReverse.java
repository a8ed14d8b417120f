/*
 * Writes zero into each pixel of the destination covered by the clip region, leaving source pixels
 * and offsets untouched. Each box of the region is filled row by row in a flat int array indexed
 * through the storage stride.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * Composer for the OUT REVERSE operator.
 * The opaque source leaves nothing of the destination, so the result is cleared.
 */

public class ComposeOutReverse implements IComposer {

	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer sbPixels = surfaceOwner.getBuffer();
		final int[] pixels = (int[])sbPixels.getRawStorage();
		final int stride = sbPixels.getStorageStride();
		
		// Without a clip, a region built from the drawable's extents makes the loop cover the
		// whole surface.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
	
		for(Box b : dstClipOnSurface) {
			int x1 = b.getX1();
			int y1 = b.getY1();
			int x2 = b.getX2();
			int y2 = b.getY2();
			
			for(int y = y1; y < y2; y++) {
				int ix = (y*stride) + x1;
				for(int x = x1; x < x2; x++, ix++) {
					// (0) << 24 evaluates to 0, so alpha and all three colour channels become zero
					// whatever the old pixel held.
					pixels[ix] = (0) << 24;	// note this is a straight set.
					
				}
			}
		}
	}
	
	
}
