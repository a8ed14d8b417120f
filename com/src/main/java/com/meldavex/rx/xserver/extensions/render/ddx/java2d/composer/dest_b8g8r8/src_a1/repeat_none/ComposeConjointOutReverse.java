/*
 * Clears or keeps each destination pixel's low three bytes based on a packed one-bit source over
 * the shared clip and source area: a set source bit zeroes them and a clear bit keeps them, while
 * the top byte is always written as zero. compose obtains both buffers, supplies a default clip,
 * shifts negative source origins to zero, and walks every trimmed clip box row by row, stepping a
 * source bit index and a destination int index in lockstep.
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

/** Composer class: Porter-Duff: ConjointOutReverse on B8G8R8 destination with A1 source, no transformation and source is not repeating */
public class ComposeConjointOutReverse implements IComposer {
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
		// Stride in ints times 32 gives bits per source row.
		final int srcStride = srcBuffer.getStorageStride() << 5;

		// No clip means composing over the whole destination drawable.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// The source origin cannot be negative; the destination origin absorbs the difference.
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

		// Converts source coordinates to destination coordinates by addition.
		final int toDestX = dstX - srcX;
		final int toDestY = dstY - srcY;

		for (final Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// Restricts the box to the source rectangle placed at the destination; an empty result
			// skips the pixel loops.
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
				// srcix counts bits, dstix counts ints.
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				for (int x = dx1; x < dx2; ++x) {
					// Bits are taken from the most significant end of each word.
					sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & (32 - 1)))) & 1;
					dv = dstRawStorage[dstix];

					// fb is 255 for a set bit and 0 for a clear bit before the inversion below.
					fb = 255 * (sv * 255) / 255;
					// Inverts fb: a set bit gives 0 and a clear bit gives 255.
					if (fb > 255) {
						fb = 0;
					} else {
						fb = 256 - 1 - fb;
					}

					// With fb 0 each byte becomes (0 + 127) / 255 = 0; with fb 255 a byte of 90
					// stays (22950 + 127) / 255 = 90.
					dr = ((dv & 0xff) * fb + 0x7f) / 255;
					dg = ((dv >>> 8 & 0xff) * fb + 0x7f) / 255;
					db = ((dv >>> 16 & 0xff) * fb + 0x7f) / 255;

					// The top byte is zeroed; the three channel bytes return to their places.
					dstRawStorage[dstix] = 0 << 24 | db << 16 | dg << 8 | dr;

					srcix++;
					dstix++;
				}
			}
		}
	}
}
