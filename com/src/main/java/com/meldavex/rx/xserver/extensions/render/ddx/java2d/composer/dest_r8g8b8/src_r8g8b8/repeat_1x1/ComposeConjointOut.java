package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * OUT_CONJOINT
 * ="The simplest of the conjoint operators, this operates on A and the mask B, producing (A OUT B) in the alpha channel of the result. The purpose of this is to rip A's alpha channel to the level of the inverse of B, trimming all A's alpha where A is covered by B."
 * 
 * Remember: This is an optimized form of the ComposeGenericOps operation.
 * 
 */
public class ComposeConjointOut implements IComposer {

	/**
	 * Fills every pixel in the clip from the single source pixel, scaled by fa. The destination is
	 * only written, never read.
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
		// Source storage must be an int array with at least one element. Its pixel at index 0
		// supplies the colour for every destination pixel.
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
					int dr = (((((sv >>> 16) & 0xff)*fa) + (127)) / 255);
					int dg = (((((sv >>> 8) & 0xff)*fa) + (127)) / 255);
					int db = ((((sv & 0xff)*fa) + (127)) / 255);

					// Write out the updated pixel.
					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db);

					dstix++;
				}
			}
		}
	}
}
