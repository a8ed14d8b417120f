/*
 * Writes zero over every destination pixel inside both the clip region and the source picture's
 * bounds mapped onto the destination, whatever source bit is read for that pixel. compose fetches
 * both raw int buffers, supplies a default clip, moves negative source origins to zero, then walks
 * each trimmed clip box row by row, advancing a bit index into the packed one-bit source and an
 * int index into the destination together.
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

/** Composer class: Porter-Duff: ConjointIn on B8G8R8 destination with A1 source, no transformation and source is not repeating */
public class ComposeConjointIn implements IComposer {
	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY,
			int dstX, int dstY) {
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// The destination storage must be an int array or this cast throws ClassCastException; one
		// int holds one pixel.
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		// The source packs one pixel per bit, so the int stride times 32 gives the row length in
		// bits: a stride of 3 ints is 96 bits per row.
		final int srcStride = srcBuffer.getStorageStride() << 5;

		// With no clip given, the destination drawable's full extents are composed.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// A negative source origin is moved to zero and the destination shifted by the same
		// amount, e.g. srcX -3 and dstX 10 become 0 and 13.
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

		// Adding these offsets to a source coordinate gives its destination coordinate.
		final int toDestX = dstX - srcX;
		final int toDestY = dstY - srcY;

		for (final Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// The box is trimmed to the source rectangle placed in destination space; a box
			// trimmed to nothing leaves the loops below with no iterations.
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
			int sv;
			for (int y = dy1; y < dy2; ++y) {
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				for (int x = dx1; x < dx2; ++x) {
					// Reads word srcix >> 5 and counts bits from its most significant end: srcix
					// 37 reads word 1 shifted right by 26.
					sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & (32 - 1)))) & 1;
					final int faDiv = sv * 255;
					int fa = faDiv == 0 ? Integer.MAX_VALUE : 65025 / faDiv;
					if (fa > 255) {
						fa = 255;
					}

					// The whole int, top byte included, becomes zero.
					dstRawStorage[dstix] = 0;

					srcix++;
					dstix++;
				}
			}
		}
	}
}
