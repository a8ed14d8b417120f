package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * Fills the clip of an 8-bit alpha destination with the alpha of one source pixel, using Src.
 */
public class ComposeSrc implements IComposer {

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
		// Alpha is the top byte of element 0; the unsigned shift keeps it in 0..255 even when the
		// packed int is negative.
		int sv = srcRawStorage[0];

		int dx1, dy1, dx2, dy2, y, x, da;
		int dstix;

		// If the clip is null then we will set the clip to the whole surface
		if (dstClipOnSurface == null) {
			// Without a clip the whole drawable extent is filled.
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
				// The destination is never read here. Alpha above 127 becomes a negative byte,
				// which has the same bit pattern.
				for (x = dx1; x < dx2; ++x) {
					// op=Src: Da = Sa

					da = (sv >>> 24);

					// Put the result into the dst picture
					dstRawStorage[dstix] = (byte) da;

					// Iterate
					dstix++;
				}
			}
		}
	}

}
