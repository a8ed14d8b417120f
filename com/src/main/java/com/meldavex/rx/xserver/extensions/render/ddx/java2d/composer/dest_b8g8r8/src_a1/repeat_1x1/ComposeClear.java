/*
 * Sets every destination pixel inside the clip to 0, all four bytes included. The source picture
 * is never dereferenced, so its buffer contents and size do not matter here.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeClear implements IComposer {
	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture,
			final Region dstClipOnSurface, final int srcX, final int srcY, final int dstX,
			final int dstY) {
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer buffer = surfaceOwner.getBuffer();
		// The destination storage must be an int array for this cast to succeed.
		final int[] dstRawStorage = (int[])buffer.getRawStorage();
		final int dstStride = buffer.getStorageStride();
		Region dstClipOnSurface2 = dstClipOnSurface;
		if(dstClipOnSurface2 == null) {
			// A null clip widens the operation to the destination drawable's full extents.
			dstClipOnSurface2 = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		for(final Box box : dstClipOnSurface2) {
			 final int dx1 = box.getX1();
			 final int dy1 = box.getY1();
			 final int dx2 = box.getX2();
			 final int dy2 = box.getY2();
			//for each spot in the clip region
			for(int y = dy1; y < dy2; ++y) {
				// Each row starts at y times stride plus x1; x2 and y2 are exclusive, so a box of
				// zero width or height writes nothing.
				int dstix = y * dstStride + dx1;
				//For each pixel in the row
				for(int x = dx1 ; x < dx2; ++x) {
					 // Writes the whole int, so the top byte is cleared along with the three
					 // colour channels.
					 dstRawStorage[dstix] = 0;
					++dstix;
				}
			}
		}
	}
}
