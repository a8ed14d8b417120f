/*
 * Fills each pixel of the destination clip with the colour held in the first pixel of the source
 * storage. compose reads the int storage of both pictures' surface buffers and uses the
 * destination drawable's extents when no clip is passed. It then walks each clip box row by row.
 * The factor fa is rebuilt for every pixel but always ends at 255, so the destination pixel is
 * never read.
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
 * Disjoint In composition of two source pixels
 */
public class ComposeDisjointIn implements IComposer {
	/**
	 * compose the srcP and dstP into the dstP using the clip area
	 * @see com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer#compose(Picture, Picture, Region, int, int, int, int)
	 */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		
		// organize
		IDDXDrawable dstSurfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		
		IDDXDrawable srcSurfaceOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer dstSurfaceBuffer = dstSurfaceOwner.getBuffer();
		
		int[] dstRawStorage = (int[]) dstSurfaceBuffer.getRawStorage();
		int dstStride = dstSurfaceBuffer.getStorageStride();
		
		
		ISurfaceBuffer srcSurfaceBuffer = srcSurfaceOwner.getBuffer();
		
		int[] srcRawStorage = (int[]) srcSurfaceBuffer.getRawStorage();
		
		// Only element 0 of the source is read, and that one pixel serves every destination pixel.
		int sv = srcRawStorage[0];
		 if (dstClipOnSurface == null)  {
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
				// The row starts in the int array at y times the stride plus x1; e.g. stride 640,
				// y 2, x1 10 gives 1290, and dstix then steps by one per pixel up to the exclusive
				// x2.
				int dstix = (y * dstStride + x1);
				for (int x = x1; x < x2; ++x) {
				
					int fa;
					{
						fa  = 0; // prepare result FA
						int faDiv = 0xff;
						// 255 - 0 is 255, which is not above 255, so the else branch leaves fa at
						// 255.
						fa = faDiv - fa; // 1-fa
					    if (fa > 0xff) {
				    	   fa = 0;
					    }
					    else {
						   fa = 0xff;
					    }
					}
					
					// apply component alpha
					int dr = (((sv) & 0xFF) * fa + (127)) / (255); // red
					// With fa 255, the rounded scale returns the channel unchanged: 200 gives
					// (51000 + 127) / 255 = 200.
					int dg = (((sv >>> 8) & 0xFF) * fa + (127)) / (255); // green
					int db = (((sv >>> 16) & 0xFF) * fa + (127)) / (255); // blue
					
					// recombine
					int r = (db << 16) | (dg << 8) | dr;
					// Blue, green and red go back into bits 16-23, 8-15 and 0-7, so bits 24-31 of
					// the written pixel are always zero.
					dstRawStorage[dstix] = r;
					++dstix;
				}
			}
		}
		
	}

}
