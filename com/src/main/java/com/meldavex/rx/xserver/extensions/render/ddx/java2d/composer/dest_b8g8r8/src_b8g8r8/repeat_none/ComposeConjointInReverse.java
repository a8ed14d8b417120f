/*
 * Scales destination pixels in place by an alpha factor fixed at 255, over each clip box narrowed
 * to the source rectangle mapped into destination coordinates. The source picture supplies only
 * that rectangle, from its drawable size and surface translation. Its pixels are never read, so
 * only the destination buffer and stride are fetched.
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
 * Conjoint In Reverse composing for b8g8r8 source and destination without repeat:
 * the destination pixel is scaled by a fixed alpha factor in place
 *
 */
public class ComposeConjointInReverse implements IComposer {

	/** {@inheritDoc} */
	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		// Without a clip region, the whole destination extent is the starting area.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		// Shifting both origins by a negative source coordinate leaves the offset the same and
		// moves the lower bound of the touched area to the new dstX or dstY.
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
			// Each box is cut to the source rectangle in destination space. If a box lies outside
			// it, the cut bounds cross and the row or column loop runs zero times.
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
				int dstIndex = y * dstStride + dx1;
				for (int x = dx1; x < dx2; x++) {
					int dstValue = dstRawStorage[dstIndex];
					// b8g8r8 pixels carry no alpha, so the factor is fully opaque
					int dstAlphaDiv = 255;
					int dstAlpha = 255;
					if (dstAlpha > 255) {
						dstAlpha = 255;
					}
					// With factor and divisor both 255 and 127 added for rounding, each channel
					// keeps its value: 0 stays 0, and 255 gives (65025 + 127) / 255 = 255.
					int dr = ((dstValue & 0xff) * dstAlpha + (dstAlpha / 2)) / dstAlphaDiv;
					int dg = (((dstValue >>> 8) & 0xff) * dstAlpha + (dstAlpha / 2)) / dstAlphaDiv;
					int db = (((dstValue >>> 16) & 0xff) * dstAlpha + (dstAlpha / 2)) / dstAlphaDiv;
					dstRawStorage[dstIndex] = (db << 16) | (dg << 8) | dr;
					dstIndex++;
				}
			}
		}
	}

}
