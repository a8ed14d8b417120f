/*
 * Sets every destination pixel inside the clip to 0, whatever the source bit is. The source's
 * first stored int is read beforehand, so the source buffer must be an int array with at least one
 * element.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointOut implements IComposer {
	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture,
			final Region dstClipOnSurface, final int srcX, final int srcY, final int dstX,
			final int dstY) {
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		// If the source array is empty, ArrayIndexOutOfBoundsException is thrown here, before the
		// destination is touched. The shift leaves 0 or 1.
		int sv = srcRawStorage[0];
		sv = sv >>> 31;
		Region dstClipOnSurface2 = dstClipOnSurface;
		if(dstClipOnSurface2 == null) {
			// A null clip means the whole destination drawable is cleared.
			dstClipOnSurface2 = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		for(final Box box : dstClipOnSurface2) {
			final int dx1 = box.getX1();
			final int dy1 = box.getY1();
			final int dx2 = box.getX2();
			final int dy2 = box.getY2();
			//for each spot in the clip region
			for(int y = dy1; y < dy2; ++y) {
				// Row start is y times stride plus x1; boxes exclude x2 and y2.
				int dstix = y * dstStride + dx1;
				//For each pixel in the row
				for(int x = dx1 ; x < dx2; ++x) {
			        final int faDiv = (sv * 255);
			        int fa = (faDiv == 0) ? Integer.MAX_VALUE : 0xfe01 / faDiv;
			        if(fa > 255) {
			        	fa=0;
			        } else {
			        	fa=255 - fa;
			        } 
					// Zeroes the whole int, so the top byte and all three channels become 0.
					dstRawStorage[dstix] = 0;
					++dstix;
			   }
		   }
	   }
		
		
	}
}
