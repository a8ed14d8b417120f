/*
 * Rewrites each destination pixel inside the clip from its own value. The low three bytes are
 * split into 8-bit channels and packed back into the same positions, so those channels keep their
 * values and the top byte comes out zero. Only the destination buffer is read or written.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeAdd implements IComposer {
	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture,
			final Region dstClipOnSurface, final int srcX, final int srcY, final int dstX,
			final int dstY) {
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// The raw storage must be an int array, or the cast throws ClassCastException; the stride
		// counts int elements per row, because the index below uses it directly.
		final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		Region dstClipOnSurface2 = dstClipOnSurface;
		if(dstClipOnSurface2 == null) {
			// A null clip means the whole extents of the destination drawable are processed.
			dstClipOnSurface2 = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		for(final Box box : dstClipOnSurface2) {
			final int dx1 = box.getX1();
			final int dy1 = box.getY1();
			final int dx2 = box.getX2();
			final int dy2 = box.getY2();
			//for each spot in the clip region
			for(int y = dy1; y < dy2; ++y) {
				// Box corners are surface coordinates, and x2 and y2 are exclusive. The row starts
				// at y times stride plus x1, so with stride 640 and a box corner of (10, 2) the
				// index starts at 1290 and then steps by one per pixel.
				int dstix = y * dstStride + dx1;
				//For each pixel in the row
				for(int x = dx1 ; x < dx2; ++x) {
					final int dv = dstRawStorage[dstix];
					final int dr = (dv & 0xff);
					final int dg = ((dv >>> 8) & 0xff);
					final int db = ((dv >>> 16) & 0xff);
					// Channels return to bits 0-7, 8-15 and 16-23 with bits 24-31 left zero, so
					// 0xFF102030 becomes 0x00102030.
					dstRawStorage[dstix] = ((db << 16) | (dg << 8) | (dr));
					++dstix;
			   }
		   }
	   }
	}
}
