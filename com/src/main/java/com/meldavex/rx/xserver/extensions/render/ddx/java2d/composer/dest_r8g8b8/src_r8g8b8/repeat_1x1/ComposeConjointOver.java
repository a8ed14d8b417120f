package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * OVER_CONJOINT
 * ="These operate in a fashion similar to disjoint compositing in that a fraction of the source is added to the destination, but in this case, the fraction depends upon the destination alpha. There are two variants of the conjoint operator, defined by whether the source alpha (CONJOINT_OVER) or the inverse of the source alpha (CONJOINT_OVER_REVERSE) is used to determine the fraction of the source that is combined with the backdrop."
 * 
 * Remember: This is an optimized form of the ComposeGenericOps operation.
 * 
 */
public class ComposeConjointOver implements IComposer {

	/**
	 * Each clip pixel becomes the source colour plus the destination scaled by fb. The one source
	 * pixel at index 0 is reused for every destination pixel.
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

			// Loop through all of the pixels in the box.
			for (int y = box.getY1(); y < box.getY2(); y++) {
				// The box bounds are re-read through the getters on every loop test. Row y starts
				// at y * dstStride ints.
				int dstix = (y * dstStride) + box.getX1();

				for (int x = box.getX1(); x < box.getX2(); x++) {

					// Acquire pixel values.
					int dv = dstRawStorage[dstix];

					// Compute the factor intensity.
					int fbDiv = 255;
					int fb;
					// Degenerate case, sa/da is constant across the source.
					int sa = 255;
					// sa is held at 255, so fb = 255 - 255 = 0.
					if (sa > fbDiv) {
						fb = 0;
					} else {
						fb = (fbDiv - sa);
					}

					// Compute the color.
					int dr = ((((255 * ((sv >>> 16) & 0xff)) + (((dv >>> 16) & 0xff)*fb)) + (127)) / 255);
					// Caps the channel at 255, which the sum can exceed once fb is nonzero: s = d
					// = fb = 255 gives 510.
					if (dr > 255)
						dr = 255;
					int dg = ((((255 * ((sv >>> 8) & 0xff)) + (((dv >>> 8) & 0xff)*fb)) + (127)) / 255);
					if (dg > 255)
						dg = 255;
					int db = (((255 * (sv & 0xff)) + ((dv & 0xff)*fb)) + (127)) / 255;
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
