package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * Composer for the OVER operator. 
 * 
 * SRC OVER DEST is in if SRC is always opaque. Otherwise DEST shows through.
 * src: 		
 * 		a: 		as
 * 		r: 	rs		gs		bs
 * dest:
 * 		a: 		ad
 * 		r:	rd		gd		bd
 * composed:
 * 		a: 		as + ad*(1-as))
 * 			as
 * 		r: 	rs + rd*(1-as))	gs + gd*(1-as)	bs + bd*(1-as)
 */
public class ComposeOver implements IComposer {

	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {
		IDDXDrawable dstSurfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcSurfaceOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer sbDstPixels = dstSurfaceOwner.getBuffer();
		final int[] dstPixels = (int[])sbDstPixels.getRawStorage();
		final int dstStride = sbDstPixels.getStorageStride();
		
		ISurfaceBuffer sbSrcPixels = srcSurfaceOwner.getBuffer();
		final int[] srcPixels = (int[])sbSrcPixels.getRawStorage();
		// Only the first source pixel is read, and it supplies the colour for every destination
		// pixel. The source offsets are never used, and the destination's old values are never
		// read.
		final int sv = srcPixels[0];
		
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
				int dstix = (y*dstStride) + x1;
				for(int x = x1; x < x2; x++, dstix++) {
					
					
					int dr = (sv >>> 16) & 0xff;
					int dg = (sv >>>  8) & 0xff;
					int db = (sv >>>  0) & 0xff;
					
					
					
					// The top byte of sv is dropped. An sv of 0x80FF2010 writes 0x00FF2010 to
					// every covered pixel, because the channels depend only on sv.
					dstPixels[dstix] = (dr << 16) | (dg << 8) | (db << 0);
				}
			}
		}
	}
	
}
