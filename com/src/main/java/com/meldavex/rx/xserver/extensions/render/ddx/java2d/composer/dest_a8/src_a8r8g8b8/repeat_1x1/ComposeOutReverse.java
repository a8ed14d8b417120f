package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * Composites one source pixel, repeated over every destination pixel in the clip, onto an 8-bit
 * alpha destination with Out Reverse, so only the source alpha matters.
 */
public class ComposeOutReverse implements IComposer {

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
		// The destination must be byte-backed storage with one alpha byte per pixel; any other
		// storage type fails this cast.
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		// Get the single pixel for the source
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		// Only element 0 is read, so a single source colour covers the whole clip.
		int sv = srcRawStorage[0];

		int dx1, dy1, dx2, dy2, y, x, da, fb;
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
				// A row starts at y * stride + x1; x2 and y2 are exclusive bounds.
				dstix = y * dstStride + dx1;
				for (x = dx1; x < dx2; ++x) {
					// Java bytes are signed, so each read is masked with 0xFF to get 0..255.
					dv = dstRawStorage[dstix];

					// op=Out_Reverse: Da = Da * (1-Sa)
					// fa = 0, fb = 1 - Sa

					fb = 255 - (sv >>> 24);
					// Adding 127 before dividing by 255 rounds to nearest. Example: Da 200, Sa 128
					// gives fb 127 and (25400 + 127) / 255 = 100.
					da = (((dv & 0xFF) * fb + 127) / 255);

					// Put the result into the dst picture
					dstRawStorage[dstix] = (byte) da;

					dstix++;
				}
			}
		}
	}

}
