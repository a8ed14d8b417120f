package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * Composer for the SATURATE operator.
 * SRC SATURATE DEST adds the scaled SRC to DEST and clamps to 255.
 * Since DEST is opaque, the source factor is 0.
 * src: 		
 * 		a: 		as
 * 		r: 	rs		gs		bs
 * dest:
 * 		a: 		ad
 * 		r:	rd		gd		bd
 * fa = 0
 * fb = 1
 * composed:
 * 		a: 		min(255, sa * fa + da * fb)
 * 			as
 * 		r: 	min(255, sr * fa + dr * fb)		min(255, sg * fa + dg * fb)		min(255, sb * fa + db * fb)
 */
public class ComposeSaturate implements IComposer {
	
	/**
	 * Because fa is 0, the source colour adds nothing. Each channel comes out as the destination
	 * channel, scaled by 255 and divided back down with rounding. The top byte of the result is
	 * always 0.
	 */
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer sbPixels = surfaceOwner.getBuffer();
		final int[] pixels = (int[])sbPixels.getRawStorage();
		final int stride = sbPixels.getStorageStride();

		ISurfaceBuffer sbSrcPixels = srcOwner.getBuffer();
		int[] srcPixels = (int[])sbSrcPixels.getRawStorage();
		// Only the first source pixel is read, at index 0. The srcX and srcY offsets are not
		// applied.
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
				int ix = (y*stride) + x1;
				for(int x = x1; x < x2; x++, ix++) {
					int dv = pixels[ix];
					
					final int faDiv = 255;
					int fa = 0 / faDiv;
					if(fa > 255) fa = 255;
					
					// Adding faDiv/2 rounds to the nearest value. A destination red of 200 gives
					// (0 + 51000 + 127) / 255 = 200.
					int dr = (fa * ((sv>>>16) & 0xff) + (255) * ((dv>>>16) & 0xff) + faDiv/2) / faDiv;
					if(dr > 255) dr = 255;
					int dg = (fa * ((sv>>> 8) & 0xff) + (255) * ((dv>>> 8) & 0xff) + faDiv/2) / faDiv;
					if(dg > 255) dg = 255;
					int db = (fa * ((sv>>> 0) & 0xff) + (255) * ((dv>>> 0) & 0xff) + faDiv/2) / faDiv;
					if(db > 255) db = 255;
					
					
					pixels[ix] = (dr << 16) | (dg << 8) | (db << 0);
				}
			}
		}
	}
	
}
