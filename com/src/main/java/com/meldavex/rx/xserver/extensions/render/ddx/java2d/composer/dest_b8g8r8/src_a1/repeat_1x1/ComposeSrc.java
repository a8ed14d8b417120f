package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 *  Compose a 1x1 repeating a=1 source onto a b=8/g=8/r=8 destination.
 */
public class ComposeSrc implements IComposer {

	/**
	 * Writes 0 into every pixel of the clip, whatever the source holds. The source picture and all
	 * coordinates are ignored.
	 */
	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface,
			final int srcX, final int srcY, final int dstX, final int dstY) {

		IDDXDrawable pixmap = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer buffer = pixmap.getBuffer();
		int []picPixels = (int[]) buffer.getRawStorage();
		
		final int imgStride = buffer.getStorageStride();

		// No clip in the dstPicture, just use the entire picture bounds.
		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		
		for (Box b : dstClipOnSurface) {
			final int x1 = b.getX1(), y1 = b.getY1(); // draw from
			final int x2 = b.getX2(), y2 = b.getY2(); // draw to
			for (int y = y1; y < y2; ++y) {

				// Rows start at y * imgStride, so the stride is counted in ints and box
				// coordinates index the surface directly.
				int dstix = (y * imgStride) + x1;
				for (int x = x1; x < x2; ++x) {

					// Storing the result back into the image
					picPixels[dstix] =  0;
					++dstix;
				}
			}
		}
	}
}
