/*
 * Multiplies each destination pixel in the clip, channel by channel, by 255 minus the matching
 * mask channel. A full mask channel clears that destination channel, and a zero one leaves it as
 * it was. Only the destination and mask pixels are read; the source picture supplies its extent
 * and surface translation, which trim the clip boxes. For each box and row, one index steps
 * through the destination surface array and one through the mask array in step, and each result is
 * written back in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_none.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/*
 * Dca = Da(1-Sa)
 */
public class ComposeOutReverse implements IComposer {
	/**
	 * Component-alpha mask held as packed ARGB ints, one int per pixel.
	 */
	private final BufferedImage maskImage;

	public ComposeOutReverse(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface,
			int srcX, int srcY, int dstX,
			int dstY) {
		int dstix;
		int maskix;
		int x;

		final IDDXDrawable surfaceOwner = dstPicture.getDrawable()
				.getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		// The cast needs an int-packed mask image; the copy from getData is only read.
		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData()
				.getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth(); // bufferType=ARGB @
		// int-array

		if (dstClipOnSurface == null) {
			// A null clip means the full drawable extent.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(
					dstPicture.getDrawable().getDrawableExtents());
		}

		// Shifting dstX by the same amount keeps srcX and dstX the same distance apart when the
		// source origin is clamped to zero.
		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

		final Point translation = PictureComposeJ2D
				.getSurfaceTranslation(srcPicture);
		final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		// toDestX and toDestY map source coordinates to destination coordinates for the clipping
		// below.
		final int toDestX = dstX - srcX;
		final int toDestY = dstY - srcY;

		for (final Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// Boxes are limited to the source rectangle as placed on the destination; an empty
			// result leaves dx1 >= dx2 and skips the box.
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
				dstix = y * dstStride + dx1;
				// Mask rows and columns count from the destination origin, not from the surface
				// origin.
				maskix = (y - dstY) * maskStride + (dx1 - dstX);

				for (x = dx1; x < dx2; x++) {
					final int dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];

					// alpha
					final int fbA = 255 - (mv >>> 24);
					// Example: mask red 255 gives fbR 0, so red becomes 0; mask red 0 gives fbR
					// 255, and (v * 255 + 127) / 255 returns v unchanged.
					final int fbR = 255 - ((mv >>> 16) & 0xff);
					final int fbG = 255 - ((mv >>> 8) & 0xff);
					final int fbB = 255 - ((mv) & 0xff);

					// dest
					final int da = (((dv >>> 24) * fbA) + 0x7f) / 255;
					final int dr = ((((dv >>> 16) & 0xff) * fbR) + 0x7f) / 255;
					final int dg = ((((dv >>> 8) & 0xff) * fbG) + 0x7f) / 255;
					final int db = (((dv) & 0xff) * fbB + 0x7f) / 255;

					dstRawStorage[dstix] = da << 24 | dr << 16 | dg << 8
							| db; // a8r8g8b8

					// Both indices advance one pixel; each new row recomputes them from the
					// strides.
					dstix++;
					maskix++;
				}
			}
		}
	}
}
