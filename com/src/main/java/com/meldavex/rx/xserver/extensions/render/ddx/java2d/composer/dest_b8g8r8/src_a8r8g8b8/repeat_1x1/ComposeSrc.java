/*
 * Fills every destination pixel inside the clip with the colour of one source pixel, read once
 * from element 0 of the source buffer, and drops its alpha. Source red and blue swap places, so
 * the destination holds red in its low byte and blue in bits 16 to 23. The top byte is zero.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeSrc implements IComposer {
	/**
	 * Src: Da=1, Dc=Sc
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

		// A null clip covers the whole drawable's extents.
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
					// A source of 0x80FF2010 (alpha 0x80, red 0xFF, green 0x20, blue 0x10) is
					// stored as 0x001020FF.
					int dr = sv >>> 16 & 0xff; 
					int dg = sv >>> 8 & 0xff; 
					int db = sv & 0xff; 
					rdata[rix] = 0 << 24 | db << 16 | dg << 8 | dr << 0;
					rix++;
				}
			}	
		}
	}	
}
