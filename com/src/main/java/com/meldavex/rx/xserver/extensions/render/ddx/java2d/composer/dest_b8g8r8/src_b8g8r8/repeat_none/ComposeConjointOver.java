/*
 * Blends source pixels over destination pixels within each clip box narrowed to the source
 * rectangle mapped into destination coordinates. Each result channel is the source channel at full
 * weight plus the destination channel weighted by the inverse of an alpha factor, clamped to 255.
 * The factor is fixed at 255, so the destination weight is 0 and the result equals the source
 * pixel. Both pixels are read before the destination is overwritten, with indices advancing
 * together along each row.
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
 * Conjoint Over composing for b8g8r8 source and destination without repeat:
 * the source pixel is added to the destination pixel scaled by the inverse of a fixed alpha factor
 *
 */
public class ComposeConjointOver implements IComposer {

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

		// A null clip means the full destination drawable extent.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		// Shifting both origins for a negative source coordinate keeps dstX - srcX unchanged and
		// skips destination columns or rows that would read before source 0.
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
		for (final Box box : dstClipOnSurface)  {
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
				int srcIndex = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstIndex = y * dstStride + dx1;
				for (int x = dx1; x < dx2; x++) {
					int srcValue = srcRawStorage[srcIndex];
					int dstValue = dstRawStorage[dstIndex];
					// b8g8r8 pixels carry no alpha, so the factor is fully opaque
					int dstAlphaDiv = 255;
					int dstAlpha = 255;
					// The destination weight is 255 minus the factor, or 0 above 255; here it is
					// 0.
					dstAlpha = (dstAlpha > 255) ? 0 : 255 - dstAlpha;
					// The sum is 255 times the source channel, plus the weighted destination
					// channel, plus half the weight for rounding, divided by 255. For example,
					// source red 90 and destination red 200 give (22950 + 0 + 0) / 255 = 90.
					int dr = ((255 * (srcValue & 0xff) + (dstValue & 0xff) * dstAlpha + (dstAlpha / 2)) / dstAlphaDiv);
					// Each sum is capped at 255 so the channel fits its byte before packing.
					if (dr > 255) {
						dr = 255;
					}
					int dg = ((255 * ((srcValue >>> 8) & 0xff) + ((dstValue >>> 8) & 0xff) * dstAlpha + (dstAlpha / 2)) / dstAlphaDiv);
					if (dg > 255) {
						dg = 255;
					}
					int db = ((255 * ((srcValue >>> 16) & 0xff) + ((dstValue >>> 16) & 0xff) * dstAlpha + (dstAlpha / 2)) / dstAlphaDiv);
					if (db > 255) {
						db = 255;
					}
					dstRawStorage[dstIndex] = (db << 16) | (dg << 8) | dr;
					srcIndex++;
					dstIndex++;
				}
			}
		}
	}

}
