/*
 * Keeps or clears each destination pixel's low three bytes according to the matching bit of a
 * packed one-bit source, over the area shared by the clip region and the source bounds mapped to
 * the destination. A set bit leaves those bytes unchanged and a clear bit zeroes them; the top
 * byte is written as zero either way. compose resolves both raw buffers, defaults the clip,
 * normalizes negative source origins, then scans each trimmed clip box row by row with paired
 * source and destination indices.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

/** Composer class: Porter-Duff: ConjointInReverse on B8G8R8 destination with A1 source, no transformation and source is not repeating */
public class ComposeConjointInReverse implements IComposer {
	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY,
			int dstX, int dstY) {
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		// Row length of the one-bit source in bits: int stride times 32.
		final int srcStride = srcBuffer.getStorageStride() << 5;

		// A null clip means the whole destination drawable.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// Negative source origins are clamped to zero, pushing the destination origin forward by
		// the same distance so pixels stay aligned.
		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

		final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		final int toDestX = dstX - srcX;
		final int toDestY = dstY - srcY;

		for (final Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// Limits the box to where source pixels exist; inverted bounds skip the box.
			if (dx1 < srcX + toDestX) {
				dx1 = srcX + toDestX;
			}
			if (dy1 < srcY + toDestY) {
				dy1 = srcY + toDestY;
			}
			if (dx2 > srcX2 + toDestX) {
				dx2 = srcX2 + toDestX;
			}
			if (dy2 > srcY2 + toDestY) {
				dy2 = srcY2 + toDestY;
			}

			/* Porter-Duff stuff: */
			int sv, dv, fb, dr, dg, db;
			for (int y = dy1; y < dy2; ++y) {
				// srcix is a bit offset into the source; dstix is an int offset into the
				// destination.
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				for (int x = dx1; x < dx2; ++x) {
					// Most significant bit first within each 32-bit word.
					sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & (32 - 1)))) & 1;
					dv = dstRawStorage[dstix];

					// Bit 1 gives 255 * 255 / 255 = 255 and bit 0 gives 0, so fb is either 0 or
					// 255.
					fb = 255 * (sv * 255) / 255;
					if (fb > 255) {
						fb = 255;
					}

					// Scales each byte by fb/255 with rounding: fb 255 and a byte of 200 give
					// (51000 + 127) / 255 = 200; fb 0 gives 127 / 255 = 0.
					dr = ((dv & 0xff) * fb + 0x7f) / 255;
					dg = ((dv >>> 8 & 0xff) * fb + 0x7f) / 255;
					db = ((dv >>> 16 & 0xff) * fb + 0x7f) / 255;

					// Byte order is preserved and the top byte is zeroed.
					dstRawStorage[dstix] = 0 << 24 | db << 16 | dg << 8 | dr;

					srcix++;
					dstix++;
				}
			}
		}
	}
}
