/*
 * Scales each 8-bit destination alpha by the inverse of the alpha byte of the matching 32-bit
 * source pixel and writes the result back in place. The destination clip, or the whole destination
 * drawable when none is given, is visited one box at a time. Each box is cut down to the source
 * rectangle mapped into destination space, and its rows are scanned with paired source and
 * destination indices.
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

public class ComposeOutReverse implements IComposer {
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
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

			// If a clip box lies outside the mapped source area, the narrowing above leaves dy2 <=
			// dy1 or dx2 <= dx1, and these loops write nothing.
			for (int y = dy1; y < dy2; y++) {
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;

				for (int x = dx1; x < dx2; x++) {
					int sv = srcRawStorage[srcix];

					byte dv = dstRawStorage[dstix];

					// An opaque source with alpha 255 makes fb 0 and clears the destination;
					// source alpha 55 over destination 200 gives (40000 + 127) / 255 = 157.
					int fb = 255 - (sv >>> 24);
					int da = (((dv & 0xFF) * fb) + 0x7F) / 0xFF;

					dstRawStorage[dstix] = (byte) da;

					srcix++;
					dstix++;
				}
			}
		}
	}
}
