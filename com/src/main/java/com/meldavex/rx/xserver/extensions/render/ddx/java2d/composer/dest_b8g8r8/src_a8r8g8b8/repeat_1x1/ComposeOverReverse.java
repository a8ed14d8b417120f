/*
 * Walks every box of the destination clip, or the whole drawable extents when the clip is null,
 * and rewrites each covered pixel with only its own low three bytes. Pixels outside the boxes are
 * not touched, and the position arguments are not read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * With Da=1, Sc*(1-Da) is 0 and the color is kept. The source is never read.
 */
public class ComposeOverReverse implements IComposer {
	/**
	 * Da=Sa*(1-Da)+Da, Dc=Sc*(1-Da)+Dc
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
		ISurfaceBuffer dstBuffer = dstDrawable.getBuffer();
		// The cast needs int-backed storage, and the stride counts array elements per row.
		int[] rdata = (int[])dstBuffer.getRawStorage();
		int rdelta = dstBuffer.getStorageStride();
		// A null clip is replaced by the drawable extents in this local only.
		if ( dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents());
		} 

		for( final Box dirtyBox : dstClipOnSurface) {
			final int x1 = dirtyBox.getX1();
			final int y1 = dirtyBox.getY1();
			final int x2 = dirtyBox.getX2();
			final int y2 = dirtyBox.getY2();
			for(int y = y1; y < y2 ; y++) {
				// Example: stride 640, y = 2 and x1 = 5 give a row start of 1285.
				int rix = y * rdelta + x1;
				for(int x = x1; x < x2 ; x++) {
					int dv = rdata[ rix ]; 

					// Each channel goes back to the bit position it came from, so red and blue are
					// not swapped.
					int dr = dv&0xff;
					int dg = (dv >>> 8)&0xff;
					int db = (dv >>> 16)&0xff;

					// The only change to each pixel is clearing bits 24..31.
					rdata[rix] =  0<<24 | db << 16 | dg << 8 | dr << 0;

					rix++;
				}
			}	
		}
	}	
}
