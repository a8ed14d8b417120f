package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * IN_REVERSE_CONJOINT
 * ="The simplest of the conjoint operators, this operates on A and the mask B, reversing (A IN_REVERSE B) in the alpha channel of the result. The purpose of this is to rip A's alpha channel to the level of overlap of B, trimming all A's alpha where A does not cover B."
 * 
 * Remember: This is an optimized form of the ComposeGenericOps operation.
 * 
 */
public class ComposeConjointInReverse implements IComposer {

	/**
	 * Scales each destination pixel in the clip by fb, which works out to 255 here. The source
	 * picture is not read.
	 */
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

		// Get the destination drawable buffer.
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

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
				// Storage is row-major in ints: row y starts at y * dstStride, so dstStride counts
				// pixels, not bytes.
				int dstix = (y * dstStride) + dx1;

				for (int x = dx1; x < dx2; x++) {

					// Acquire pixel values.
					int dv = dstRawStorage[dstix];

					// Compute the factor intensity.
					int fbDiv = 255;

					// Degenerate case, sa/da is constant across the source.
					int srcAlpha = 255;
					int fb;
					// Clamps fb to at most fbDiv. With srcAlpha held at 255, fb is exactly 255.
					if (srcAlpha > fbDiv) {
						fb = fbDiv;
					} else
						fb = srcAlpha;

					// Compute the color.
					int dr = (((((dv >>> 16) & 0xff)*fb) + (127)) / 255);
					int dg = (((((dv >>> 8) & 0xff)*fb) + (127)) / 255);
					int db = ((((dv & 0xff)*fb) + (127)) / 255);

					// Write out the updated pixel.
					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db);

					dstix++;
				}
			}
		}
	}
}
