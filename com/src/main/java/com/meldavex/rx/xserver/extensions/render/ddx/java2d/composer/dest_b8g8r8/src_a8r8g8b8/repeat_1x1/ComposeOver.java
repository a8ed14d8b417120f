/*
 * Blends one source pixel over each destination pixel inside the clip, following Sc + Dc*(1-Sa).
 * The source pixel is read once from the first element of the source buffer. Source red, in bits
 * 16 to 23, lands in the destination's low byte, and source blue lands in bits 16 to 23, so the
 * channel order is reversed on write. The clip's boxes are walked row by row, exclusive of x2 and
 * y2.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeOver implements IComposer {
	/**
	 * Over: Dc' = Sc + Dc*(1-Sa)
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

					int fb  = 255 - ( sv >>>24 );
					// Source alpha 128 (fb 127), source red 64 and destination red 200 give
					// (64*255+200*127+127)/255 = 164.
					int dr = (((sv >>> 16)&0xff) * 255 + (dv&0xff) * fb + 255 / 2 ) / 255;
					// The clamp applies when a source channel exceeds the source alpha: alpha 0
					// with both reds at 255 gives 510, which is cut to 255.
					if (dr > 255)  dr = 255;
					int dg = (((sv >>> 8)&0xff) * 255 + ((dv>>>8)&0xff) * fb + 255 / 2 ) / 255;
					if (dg > 255)  dg = 255;
					int db = (((sv >>> 0)&0xff) * 255 + ((dv>>>16)&0xff) * fb + 255 / 2 ) / 255;
					if (db > 255)  db = 255;

					rdata[rix] =  0<<24 | db << 16 | dg << 8 | dr << 0;

					rix++;
				}
			}	
		}
	}	
}
