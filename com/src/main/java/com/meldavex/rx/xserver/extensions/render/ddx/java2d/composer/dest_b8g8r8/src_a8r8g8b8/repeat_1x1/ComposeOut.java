/*
 * Clears every pixel of a 32-bit-per-pixel destination buffer inside the clip region, giving the
 * OUT result against a destination with no alpha. The source picture is never read. The clip's
 * boxes are walked row by row, with x2 and y2 exclusive.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeOut implements IComposer {
	/**
	 * OUT: Dc' = Sc*(1-Da)
	 * The destination has no alpha (Da=1), so every pixel becomes 0.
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
		int[] rdata = (int[])dstBuffer.getRawStorage();
		int rdelta = dstBuffer.getStorageStride();
		// A null clip means the whole drawable, built from its extents.
		if ( dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents());
		} 
		for( final Box dirtyBox : dstClipOnSurface) {
			final int x1 = dirtyBox.getX1();
			final int y1 = dirtyBox.getY1();
			final int x2 = dirtyBox.getX2();
			final int y2 = dirtyBox.getY2();

			for(int y = y1; y < y2 ; y++) {
				// The stride counts int elements, so row y starts at y*rdelta and each pixel after
				// it is one element on.
				int rix = y * rdelta + x1;
				for(int x = x1; x < x2 ; x++) {

					rdata[rix] = 0;
					rix++;
				}
			}	
		}
	}	
}
