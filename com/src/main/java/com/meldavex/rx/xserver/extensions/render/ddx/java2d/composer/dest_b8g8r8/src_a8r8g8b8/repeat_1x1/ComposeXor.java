/*
 * Applies XOR to a destination that has no alpha, which leaves only the destination term. Each
 * pixel inside the clip is scaled by the inverse of one source alpha, read once from element 0 of
 * the source buffer. The source colour never enters the result, because its weight (1-Da) is zero.
 * Pixels are written with red in the low byte, blue in bits 16 to 23 and a zero top byte.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeXor implements IComposer {
	/**
	 * XOR: Da=Da*(1-Sa)+Sa*(1-Da), Dc=Dc*(1-Sa)+Sc*(1-Da)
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

					// A source alpha of 255 gives fb 0 and turns the pixel black. Alpha 0 leaves
					// the pixel unchanged, for example (200*255+127)/255 = 200.
					int fb  = 255 - ( sv >>> 24 );
					int dr = ((dv&0xff) * fb + 255 / 2) / 255;
					int dg = ((( dv >>>8) & 0xff) * fb + 255 / 2) / 255;
					int db = ((( dv >>>16) & 0xff) * fb + 255 / 2) / 255;

					rdata[rix] = 0 << 24 | db << 16 | dg << 8 | dr << 0;

					rix++;
				}
			}	
		}
	}	
}
