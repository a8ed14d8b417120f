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
 * Xor.
 */
public class ComposeXor implements IComposer {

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

		int dx1, dy1, dx2, dy2, y, x, fa, fb, da;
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

					// op=Xor: Da = Sa * (1-Da) + Da * (1-Sa)

					// fa = (1 - Da), fb = (1 - Sa)
					fa = 255 - (dv & 0xFF);
					// Masking dv with 0xFF and using an unsigned shift on sv keep both alphas in
					// 0..255.
					fb = 255 - (sv >>> 24);

					// Rounded divide by 255. Examples: Sa 255 and Da 0 gives 255; both at 255 give
					// 127 / 255 = 0; Sa 128 and Da 200 gives (7040 + 25400 + 127) / 255 = 127.
					da = (((sv >>> 24) * fa) + ((dv & 0xFF) * fb) + 127) / 255;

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
