package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * XOR_CONJOINT
 * ="The XOR_CONJOINT operator is also defined to provide consistency with the corresponding disjoint operator, although the class of transformations which operate on this type of image are likely to be limited."
 * 
 * Remember: This is an optimized form of the ComposeGenericOps operation.
 * 
 */
public class ComposeConjointXor implements IComposer {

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
					// Degenerate case, sa/da is constant across the source.
					int da = 255;
					// da is held at 255, so fa = 255 - 255 = 0.
					if (da > faDiv) {
						fa = 0;
					} else {
						fa = (faDiv - da);
					}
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
					int dr = ((((sv >>> 16) & 0xff)*fa) + (((dv >>> 16) & 0xff)*fb) + (127)) / 255;
					// Caps the channel at 255. With both factors and both channels at 255 the sum
					// would give 130177 / 255 = 510.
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
