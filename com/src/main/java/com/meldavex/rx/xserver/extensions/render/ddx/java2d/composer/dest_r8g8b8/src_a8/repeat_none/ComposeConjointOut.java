package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

/**
 * Composes a one-byte-per-pixel source onto an int-per-pixel destination, writing every
 * destination pixel covered by both the clip and the source bounds.
 */
public class ComposeConjointOut implements IComposer {

	/**
	 * Clip boxes are in destination surface coordinates, and each box is cut down to the source
	 * area mapped into the destination before any pixel is touched.
	 */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		// fetch the surface raw storage as an array of ints (one int element per pixel)
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		// fetch the source raw storage as an array of bytes (one byte element per pixel)
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		// create a Region to clip the destination by, if the clip is
		// unspecified, use the extents of the surface
		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		// if the source x/y are negative, then add their absolute value to the destination x/y, and reset to zero
		if (srcX < 0) {
			// toDestX is unchanged by this shift, but the left limit moves. For example, srcX = -3
			// and dstX = 10 give dstX = 13 and srcX = 0, so source columns before 0 are never
			// read.
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

		// first calculate the source drawable coordinates and bounds
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		// These right and bottom limits are exclusive, matching the x < dx2 and y < dy2 loop tests
		// below.
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		// next calculate the mapping from source coordinates to destination coordinates.
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

		// iterate over the clip region boxes
		for (Box box : dstClipOnSurface) {
			// get the box (destination surface coordinates)
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// clip to the source bounds, mapped into destination
			// surface coordinates.
			if (dx1 < srcX + toDestX)
				dx1 = srcX + toDestX;
			if (dy1 < srcY + toDestY)
				dy1 = srcY + toDestY;
			// If clipping leaves dx1 >= dx2 or dy1 >= dy2, the row and column loops run zero times
			// and the box is skipped.
			if (dx2 > srcX2 + toDestX)
				dx2 = srcX2 + toDestX;
			if (dy2 > srcY2 + toDestY)
				dy2 = srcY2 + toDestY;

				// iterate over the pixels in the clipped box
				// outer loop iterates over rows on the surface (y)
				for (int y = dy1; y < dy2; y++) {
					// inner loop iterates over columns on the surface (x)
					int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
					// Both strides count array elements per row: bytes for the source and ints for
					// the destination. For example, y = 5, dstStride = 640 and dx1 = 10 give dstix
					// 3210.
					int dstix = (y * dstStride) + dx1;
					for (int x = dx1; x < dx2; x++) {
						// Java bytes are signed, so the source sample is masked with 0xff; a
						// stored 0x80 then reads as 128, not -128.
						int sa, fa;


						// read the source alpha value at this pixel (stored in the 8 lsbs)
                        sa = srcRawStorage[srcix] & 0xff;

                        // compute the source blend factor (fa)
                        // fa = max(0, 1 - dstA/srcA), the destination being opaque
                        fa = sa == 0 ? Integer.MAX_VALUE : ((255 * 255) / sa);
                        fa = (fa > 255) ? 0 : 255 - fa;

                        // the a8 source has no color channels, so the result is black
                        dstRawStorage[dstix] = 0;


						// Both buffers hold one element per pixel, so the two indices advance in
						// step along the row.
						srcix++;
						dstix++;
					}
				}

		}
	}


}
