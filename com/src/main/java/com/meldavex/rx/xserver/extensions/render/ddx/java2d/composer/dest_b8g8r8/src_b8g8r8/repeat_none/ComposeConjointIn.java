/*
 * Copies source pixels into the destination surface where each clip box overlaps the source
 * rectangle mapped into destination coordinates. Every 8-bit channel passes through an alpha scale
 * whose factor is fixed at 255. Both surfaces are read as int arrays, each with its own row
 * stride. Each narrowed box is walked row by row, with the source and destination indices
 * advancing together.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

/**
 * Conjoint In composing for b8g8r8 source and destination without repeat:
 * the source pixel is scaled by a fixed alpha factor and written to the destination
 *
 */
public class ComposeConjointIn implements IComposer {

	/** {@inheritDoc} */
	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		// Since we should be in b8g8r8 for everything, we should be able to get 2 buffers
		final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();

		final int srcStride = srcBuffer.getStorageStride();
		// With no clip, the destination drawable's full extent is used.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		// Moving a negative source origin to 0 and shifting the destination origin by the same
		// amount keeps dstX - srcX unchanged but raises the left bound. For example, srcX -3 and
		// dstX 5 become 0 and 8, so destination columns 5 to 7 are skipped.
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
		final int toDestX = dstX - srcX;
		final int toDestY = dstY - srcY;
		for (final Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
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
			for (int y = dy1; y < dy2; y++) {
				// The source row is found by undoing the offset. With dstX 10 and srcX 2,
				// destination column 10 reads source column 2.
				int srcIndex = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstIndex = y * dstStride + dx1;
				for (int x = dx1; x < dx2; x++) {
					int srcValue = srcRawStorage[srcIndex];
					// b8g8r8 pixels carry no alpha, so the factor is fully opaque
					int srcAlphaDiv = 255;
					int srcAlpha = 255;
					if (srcAlpha > 255) {
						srcAlpha = 255;
					}
					// Red is the low byte, green is bits 8 to 15 and blue is bits 16 to 23. Adding
					// half the factor rounds the division, so a channel of 200 gives (51000 + 127)
					// / 255 = 200.
					int dr = ((srcValue & 0xff) * srcAlpha + (srcAlpha / 2)) / srcAlphaDiv;
					int dg = (((srcValue >>> 8) & 0xff) * srcAlpha + (srcAlpha / 2)) / srcAlphaDiv;
					int db = (((srcValue >>> 16) & 0xff) * srcAlpha + (srcAlpha / 2)) / srcAlphaDiv;
					// The top byte of each written pixel is 0.
					dstRawStorage[dstIndex] = (db << 16) | (dg << 8) | dr;
					srcIndex++;
					dstIndex++;
				}
			}
		}
	}

}
