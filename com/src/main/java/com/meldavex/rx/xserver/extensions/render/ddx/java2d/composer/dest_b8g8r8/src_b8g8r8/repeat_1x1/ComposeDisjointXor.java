/*
 * Writes zero to each pixel of the destination clip. compose reads the first source pixel and the
 * destination's int storage, and falls back to the drawable's extents for a null clip. It then
 * walks each clip box row by row. Each channel weights the source by fa and the destination by fb,
 * adds 127 and divides by 255. Both factors stay 0, so neither pixel reaches the result.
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
 * Disjoint Xor composition of two source pixels
 */
public class ComposeDisjointXor implements IComposer {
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
		
		// The source storage is read only at index 0, and that value is used for every pixel.
		int sv = srcRawStorage[0];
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
				// y times stride plus x1 gives the first int of the row span; e.g. stride 100, y
				// 3, x1 5 gives 305.
				int dstix = (y * dstStride + x1);
				for (int x = x1; x < x2; ++x) {
					int dv = dstRawStorage[dstix];
					
					int fa;
					{
						fa  = 0; // prepare result FA
						int faDiv = 0xff;
					    // fa starts at 0, and only values above 255 are capped, so it stays 0.
					    if (fa > 0xff) {
				    	   fa = 0xff;
					    }
					}
					
					int fb;
					{
						fb  = 0; // prepare result FB
						int fbDiv = 0xff;
					    // fb follows the same path as fa and stays 0.
					    if (fb > 0xff) {
					    	fb = 0xff;
					    }
					}
					
					// apply component alpha
					int dr = ((fa) * (sv & 0xFF) + (fb) * (dv & 0xFF) + (127)) / (255); // red
					if (dr > 255) {
						dr = 255;
					}
					
					int dg = ((fa) * ((sv >>> 8) & 0xFF) + (fb) * ((dv >>> 8) & 0xFF) + (127)) / (255); // green
					if (dg > 255) {
						dg = 255;
					}
					
					int db = ((fa) * ((sv >>> 16) & 0xFF) + (fb) * ((dv >>> 16) & 0xFF) + (127)) / (255); // blue
					if (db > 255){
						db = 255;
					}
					
					// recombine
					int ndx =(db << 16) | (dg << 8) | dr;
					dstRawStorage[dstix] = ndx;
					++dstix;
				}
			}
		}
		
	}

}
