package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * ATOP_REVERSE_DISJOINT =
 * "The first class of disjoint operators provides for composition of the source image over the destination, but only to the region in which the destination alpha is greater than the source alpha. There are two variations of the disjoint atop operator, defined by whether the destination alpha is reversed before use as a factor (DISJOINT_ATOP vs. DISJOINT_ATOP_REVERSE)."
 * 
 * Remember: This is an optimized form of the ComposeGenericOps operation.
 * 
 */
public class ComposeDisjointAtopReverse implements IComposer {

	/**
	 * Each clip pixel becomes the source scaled by fa plus the destination scaled by fb. The one
	 * source pixel at index 0 serves every destination pixel.
	 */
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

		// Get the destination drawable buffer.
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		// Cache critical information for the destination surface.
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		// Cache critical information for the source surface.
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		// Source storage must be an int array with at least one element.
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();

		// Load the source pixel value.
		int sv = srcRawStorage[0];

		// If we have no clip region, grab the extents of the drawable and create a Region.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(
					dstPicture.getDrawable().getDrawableExtents());
		}

		// Use the clip region to filter which portions of the drawing should actually be performed.
		for (Box box : dstClipOnSurface) {

			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// Loop through all of the pixels in the box.
			for (int y = dy1; y < dy2; y++) {
				int dstix = (y * dstStride) + dx1;

				for (int x = dx1; x < dx2; x++) {

					// Acquire pixel values.
					int dv = dstRawStorage[dstix];

					// Compute the factor intensity.
					int faDiv = 255;
					int fa;
					// Degenerate case, the factor is constant across the source.
					int faBase = 0;
					// faBase is held at 0, so fa = min(0, 255) = 0.
					if (faBase > faDiv) {
						fa = faDiv;
					} else {
						fa = faBase;
					}
					int fbDiv = 255;
					int fb;
					// Degenerate case, the factor is constant across the source.
					int fbBase = 0;
					// fbBase is held at 0, so fb = 255 - 0 = 255. The branch keeps fb within
					// 0..255 should the base exceed fbDiv.
					if (fbBase > fbDiv) {
						fb = 0;
					} else {
						fb = (fbDiv - fbBase);
					}

					// Compute the color.
					int dr = ((((sv >>> 16) & 0xff)*fa) + (((dv >>> 16) & 0xff)*fb) + (127)) / 255;
					// Caps the channel at 255, which the sum can exceed once both factors are
					// nonzero: all values at 255 give 510.
					if (dr > 255)
						dr = 255;
					int dg = ((((sv >>> 8) & 0xff)*fa) + (((dv >>> 8) & 0xff)*fb) + (127)) / 255;
					if (dg > 255)
						dg = 255;
					int db = (((sv & 0xff)*fa) + ((dv & 0xff)*fb) + (127)) / 255;
					if (db > 255)
						db = 255;

					// Write out the updated pixel.
					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db);

					dstix++;
				}
			}
		}
	}
}
