/*
 * Multiplies each 8-bit destination alpha by the alpha byte of the matching 32-bit source pixel
 * and writes the scaled value back in place. The destination clip, or the whole destination
 * drawable when no clip is given, is walked box by box. Each box is narrowed to where the source
 * lands, then scanned row by row with the source and destination indices advancing together.
 * Negative source origins are folded into the destination offset first, so source indexing starts
 * at zero.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeInForCA implements IComposer {
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// The casts require a byte array for the destination and an int array for the source; any
		// other storage throws ClassCastException. Both strides are used as counts of array
		// elements per row.
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// clip the box to the source area mapped into destination coordinates
			if (dx1 < srcX + toDestX)
				dx1 = srcX + toDestX;
			if (dy1 < srcY + toDestY)
				dy1 = srcY + toDestY;
			if (dx2 > srcX2 + toDestX)
				dx2 = srcX2 + toDestX;
			if (dy2 > srcY2 + toDestY)
				dy2 = srcY2 + toDestY;

			for (int y = dy1; y < dy2; y++) {
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;

				for (int x = dx1; x < dx2; x++) {
					int sv = srcRawStorage[srcix];

					byte dv = dstRawStorage[dstix];

					// This is a rounded product over 255: source alpha 128 and destination alpha
					// 128 give (16384 + 127) / 255 = 64, and a source alpha of 255 leaves the
					// destination unchanged.
					int da = (((sv >>> 24) * (dv & 0xFF)) + 0x7F) / 0xFF;

					dstRawStorage[dstix] = (byte) da;

					srcix++;
					dstix++;
				}
			}
		}
	}
}
