/*
 * Applies Saturate to a destination that has no alpha, so the source term is added only when the
 * one source pixel has zero alpha. That pixel is read once from element 0 of the source buffer.
 * Each destination pixel inside the clip is rewritten with red in the low byte, blue in bits 16 to
 * 23 and a zero top byte.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeSaturate implements IComposer {
	/**
	 * Saturate: Fa = min(1, (1-Da)/Sa), Fc = 1
	 * Dc' = Sc*Fa + Dc
	 * The destination has no alpha (Da=1).
	 */
	public void compose(
			Picture srcPicture,
			Picture dstPicture,
			Region dstClipOnSurface,
			int srcX,
			int srcY,
			int dstX,
			int dstY
			) {

		IDDXDrawable dstDrawable = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcDrawable = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer dstBuffer = dstDrawable.getBuffer();
		int[] rdata = (int[])dstBuffer.getRawStorage();
		int rdelta = dstBuffer.getStorageStride();
		ISurfaceBuffer srcBuffer = srcDrawable.getBuffer();
		int[] sdata = (int[])srcBuffer.getRawStorage();
		int sv = sdata[0];

		if ( dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents());
		} 
		for( final Box dirtyBox : dstClipOnSurface) {
			final int x1 = dirtyBox.getX1();
			final int y1 = dirtyBox.getY1();
			final int x2 = dirtyBox.getX2();
			final int y2 = dirtyBox.getY2();
			for(int y = y1; y < y2 ; y++) {
				int rix = y * rdelta + x1;
				for(int x = x1; x < x2 ; x++) {
					int dv = rdata[ rix ]; 

					// (1-Da) is 0 here; a zero source alpha saturates to 1
					int fa = (sv >>> 24 ) == 0 ? Integer.MAX_VALUE : (0 / (sv >>>24)) ;
					// For alpha 0, fa clamps to 255, the full source. For any other alpha, 0
					// divided by the alpha gives fa 0.
					if (fa > 255) fa = 255;

					// With fa 0 the destination keeps its value: (255*200+127)/255 = 200. With fa
					// 255, a source of 100 plus a destination of 200 gives 300, which the next
					// line clamps to 255.
					int dr = (((sv >>> 16)&0xff)*fa + 255*(dv&0xff) + 255 / 2)/255;
					if (dr > 255)  dr = 255;
					int dg = (((sv >>>  8)&0xff)*fa + 255*((dv>>>8)&0xff) + 255 / 2)/255;
					if (dg > 255)  dg = 255;
					int db = (((sv >>>  0)&0xff)*fa + 255*((dv>>>16)&0xff) + 255 / 2)/255;
					if (db > 255)  db = 255;

					rdata[rix] =  0<<24 | db << 16 | dg << 8 | dr << 0;

					rix++;
				}
			}	
		}
	}	
}
