/*
 * Rewrites each pixel in the destination clip from its own colour channels, and no source pixel is
 * read. compose fetches the destination's int storage and stride, falls back to the drawable's
 * extents for a null clip, and visits each clip box row by row. The factor fb always ends at 255,
 * so each channel keeps its value. Only bits 24-31 change, and they are cleared.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;
import java.util.Iterator;

/**
 * Disjoint In Reverse
 */
public class ComposeDisjointInReverse implements IComposer {
	/**
	 * compose the srcP and dstP into the dstP using the clip area
	 * @see com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer#compose(Picture, Picture, Region, int, int, int, int)
	 */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		
		// organize		
		IDDXDrawable dstSurfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer dstSurfaceBuffer = dstSurfaceOwner.getBuffer();
		
		int[] dstRawStorage = (int[]) dstSurfaceBuffer.getRawStorage();
		int dstStride = dstSurfaceBuffer.getStorageStride();
		
		
		// Without a clip, every pixel within the drawable's extents is processed.
		if (dstClipOnSurface == null) {
			Box _extents = dstPicture.getDrawable().getDrawableExtents();
			dstClipOnSurface = RegionFactory.getInstance().createRegion(_extents);
		}
		
		Iterator<Box> iterator = dstClipOnSurface.iterator();
		while (iterator.hasNext()) {
			Box rect = iterator.next();
			
			int x1 = rect.getX1();
			int y1 = rect.getY1();
			int x2 = rect.getX2();
			int y2 = rect.getY2();
			for (int y = y1; y < y2; ++y) {
				int dstix = (y * dstStride + x1);
				for (int x = x1; x < x2; ++x) {
					
					// The pixel is read before it is written; the new value at dstix depends only
					// on the old one at the same index, so updating in place does not depend on
					// visiting order.
					int dv = dstRawStorage[dstix];
					
					int fb;
					{
						fb  = 0;
						int fbDiv = 0xff;
						// fb becomes 255 and, since it does not exceed 255, the else branch sets
						// it to 255.
						fb = fbDiv - fb; // 1-fb
					    if (fb > 0xff) {
				    	   fb = 0;
					    }
					    else {
					      fb = 0xff;
					    }
					}
					
					// apply component alpha
					int dr = (((dv) & 0xFF) * fb + (127)) / (255); // red
					// For example, channel 90 gives (90 * 255 + 127) / 255 = 90.
					int dg = (((dv >>> 8) & 0xFF) * fb + (127)) / (255); // green
					int db = (((dv >>> 16) & 0xFF) * fb + (127)) / (255); // blue
					
					// recombine
					int r = (db << 16) | (dg << 8) | dr;
					dstRawStorage[dstix] = r;
					++dstix;
				}
			}
		}
		
	}

}
