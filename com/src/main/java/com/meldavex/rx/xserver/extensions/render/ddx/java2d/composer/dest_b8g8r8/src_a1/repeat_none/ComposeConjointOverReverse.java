/*
 * Rewrites each destination pixel in the area shared by the clip region and the mapped source
 * bounds with its low three bytes unchanged and its top byte set to zero; the source bit read for
 * the pixel does not alter the bytes written. compose fetches both buffers, defaults the clip,
 * moves negative source origins to zero, and iterates over each trimmed box one row at a time.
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

/** Composer class: Porter-Duff: ConjointOverReverse on B8G8R8 destination with A1 source, no transformation and source is not repeating */
public class ComposeConjointOverReverse implements IComposer {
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
		// Source row length in bits: the int stride times 32.
		final int srcStride = srcBuffer.getStorageStride() << 5;

		// Without a clip, the whole destination drawable is covered.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// Clamps negative source origins to zero and shifts the destination by the same amount.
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

		// Offsets that map source coordinates onto destination coordinates.
		final int toDestX = dstX - srcX;
		final int toDestY = dstY - srcY;

		for (final Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// Trims the box to where source pixels exist; an empty trimmed box is skipped by the
			// loops.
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
			int sv, dv, fa, dr, dg, db;
			for (int y = dy1; y < dy2; ++y) {
				// Bit offset into the source row and int offset into the destination row.
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				for (int x = dx1; x < dx2; ++x) {
					sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & (32 - 1)))) & 1;
					dv = dstRawStorage[dstix];
					final int faDiv = sv * 255;
					fa = faDiv == 0 ? Integer.MAX_VALUE : 65025 / faDiv;

					if (fa > 255) {
						fa = 0;
					} else {
						fa = 256 - 1 - fa;
					}

					// Splits the pixel into its low, middle and third bytes.
					dr = dv & 0xff;
					dg = dv >>> 8 & 0xff;
					db = dv >>> 16 & 0xff;

					// Reassembles the same three bytes with the top byte zeroed: 0xFF102030
					// becomes 0x00102030.
					dstRawStorage[dstix] = 0 << 24 | db << 16 | dg << 8 | dr;

					srcix++;
					dstix++;
				}
			}
		}
	}
}
