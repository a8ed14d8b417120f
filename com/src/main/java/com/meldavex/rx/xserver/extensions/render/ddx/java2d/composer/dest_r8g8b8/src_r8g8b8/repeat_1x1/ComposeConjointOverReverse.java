package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * OVER_REVERSE_CONJOINT
 * ="These operate in a fashion similar to disjoint compositing in that a fraction of the source is added to the destination, but in this case, the fraction depends upon the destination alpha. There are two variants of the conjoint operator, defined by whether the source alpha (CONJOINT_OVER) or the inverse of the source alpha (CONJOINT_OVER_REVERSE) is used to determine the fraction of the source that is combined with the backdrop."
 * 
 * Remember: This is an optimized form of the ComposeGenericOps operation.
 * 
 */
public class ComposeConjointOverReverse implements IComposer {

	/**
	 * Each clip pixel becomes the source scaled by fa plus the full destination. The single source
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
			// With no clip, the whole drawable extents are composed.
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
					// Degenerate case, sa/da is constant across the source.
					int da = 255;
					// da is held at 255, so fa = 255 - 255 = 0.
					if (da > faDiv) {
						fa = 0;
					} else {
						fa = (faDiv - da);
					}

					// Compute the color.
					int dr = ((((sv >>> 16) & 0xff)*fa) + (255 * ((dv >>> 16) & 0xff)) + (127)) / 255;
					// Caps the channel at 255, which the sum can exceed once fa is nonzero: s = d
					// = fa = 255 gives 510.
					if (dr > 255)
						dr = 255;
					int dg = ((((sv >>> 8) & 0xff)*fa) + (255 * ((dv >>> 8) & 0xff)) + (127)) / 255;
					if (dg > 255)
						dg = 255;
					int db = (((sv & 0xff)*fa) + (255 * (dv & 0xff)) + (127)) / 255;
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
