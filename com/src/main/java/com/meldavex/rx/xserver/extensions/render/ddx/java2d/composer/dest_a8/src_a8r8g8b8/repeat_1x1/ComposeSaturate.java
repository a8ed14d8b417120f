package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * Composites one source pixel, repeated over the whole clip, onto an 8-bit alpha destination with
 * Saturate.
 */
public class ComposeSaturate implements IComposer {

	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		// Get the DDXDrawable information we need
		// Get the drawable we will draw to
		IDDXDrawable surfaceOwner = dstPicture.getDrawable()
				.getDDXDrawable();

		// Get the drawable we will read from
		IDDXDrawable srcOwner = srcPicture.getDrawable()
				.getDDXDrawable();

		// The pixels returned from the surface are packed into a linear array
		// which is returned from the surface as an extracted data object

		// Setup temps for later
		ISurfaceBuffer surfaceBuffer = surfaceOwner
				.getBuffer();
		// The destination must be byte-backed alpha storage or this cast fails.
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		// Get the single pixel for the source
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		// Only the alpha in the top byte of element 0 is used, for every destination pixel.
		int sv = srcRawStorage[0];

		int dx1, dy1, dx2, dy2, y, x, fa, da;
		byte dv;
		int dstix;

		// If the clip is null then we will set the clip to the whole surface
		if (dstClipOnSurface == null) {
			// Without a clip the whole drawable extent is composited.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(
					dstPicture.getDrawable().getDrawableExtents());
		}

		// Now iterate thru each of the boxes in the region
		for (Box box : dstClipOnSurface) {
			dx1 = box.getX1();
			dy1 = box.getY1();
			dx2 = box.getX2();
			dy2 = box.getY2();

			// Now iterate thru all of the raw pixels that
			// need the operation applied to them
			for (y = dy1; y < dy2; ++y) {
				// One byte per pixel, so the row starts at y * stride + x1; x2 and y2 are
				// exclusive.
				dstix = y * dstStride + dx1;
				for (x = dx1; x < dx2; ++x) {
					dv = dstRawStorage[dstix];

					// op=Saturate: Da = Da+min(Sa,1-Da)

					// fa = min((1 - Da) / Sa, 1)
					fa = ((sv >>> 24) == 0) ? Integer.MAX_VALUE
							: ((255 * (255 - (dv & 0xFF))) / (sv >>> 24));

					// Once we are done with the complicated math jazz we have
					// to validate the
					// result and validate all of the numbers and get them all in
					// a valid range
					if (fa > 255)
						fa = 255;

					// When Sa is 0, fa is set to MAX_VALUE instead of dividing by zero, then
					// capped to 255, so Sa * fa is 0 and Da is unchanged. Example: Da 200, Sa 100
					// gives fa = 255 * 55 / 100 = 140 (truncated), then (14000 + 51000 + 127) /
					// 255 = 255.
					da = (((sv >>> 24) * fa) + 255 * (dv & 0xFF) + 127) / 255;

					// Once we are done with the complicated math jazz we have
					// to validate the
					// result and validate all of the numbers and get them all in
					// a valid range
					if (da > 255)
						da = 255;

					// Put the result into the dst picture
					dstRawStorage[dstix] = (byte) da;

					// Iterate
					dstix++;
				}
			}
		}
	}

}
