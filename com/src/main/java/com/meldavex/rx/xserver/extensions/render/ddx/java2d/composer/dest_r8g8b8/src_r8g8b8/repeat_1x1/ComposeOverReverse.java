package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * Composer for the OVER REVERSE operator.
 * DEST OVER SRC: DEST is opaque, so it is left unchanged.
 * src: 		
 * 		a: 		as
 * 		r: 	rs		gs		bs
 * dest:
 * 		a: 		ad
 * 		r:	rd		gd		bd
 * composed:
 * 		a: 		ad + as*(1-ad))
 * 			as
 * 		r: 	rd + rs*(1-ad))	gd + gs*(1-ad)	bd + bs*(1-ad)
 */
public class ComposeOverReverse implements IComposer {

	/**
	 * Each pixel is read back and rewritten with its red, green and blue bytes unchanged. Only the
	 * top byte changes, to 0. The source is never read.
	 */
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer sbPixels = surfaceOwner.getBuffer();
		final int[] pixels = (int[])sbPixels.getRawStorage();
		final int stride = sbPixels.getStorageStride();
		
		
		// A null clip stands for the whole destination drawable.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
	
		for(Box b : dstClipOnSurface) {
			int x1 = b.getX1();
			int y1 = b.getY1();
			int x2 = b.getX2();
			int y2 = b.getY2();
			
			for(int y = y1; y < y2; y++) {
				// The stride counts ints per row. The box ends x2 and y2 are exclusive.
				int ix = (y*stride) + x1;
				for(int x = x1; x < x2; x++, ix++) {
					int dv = pixels[ix];
					final int dr = (dv >>> 16) & 0xff;
					final int dg = (dv >>>  8) & 0xff;
					final int db = (dv >>>  0) & 0xff;
					
					
					// For example, 0xFF336699 becomes 0x00336699.
					pixels[ix] = (dr << 16) | (dg << 8) | (db << 0);
				}
			}
		}
	}
	
	
}
