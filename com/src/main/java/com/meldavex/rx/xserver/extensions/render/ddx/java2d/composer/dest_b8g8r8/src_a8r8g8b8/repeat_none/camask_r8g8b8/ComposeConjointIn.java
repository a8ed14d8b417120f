/*
 * Overwrites destination pixels with the source scaled per channel by a component-alpha mask,
 * inside the clip and the source's bounds. compose fetches the raw int arrays of the destination,
 * source and mask, uses the destination's extents when the clip is null, and moves a negative
 * source origin onto the destination. Each clip box is cut to the translated source area and
 * walked row by row, with the source, destination and mask indices advancing together.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_none.camask_r8g8b8;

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

public class ComposeConjointIn implements IComposer {
	/**
	 * Read as one int per pixel with red in bits 16-23; its rows and columns are counted from dstX
	 * and dstY.
	 */
	private final BufferedImage maskImage;

	public ComposeConjointIn(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY,
											int dstX, int dstY) {
		// Retrieve areas
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		final int srcStride = srcBuffer.getStorageStride();

		// getData copies the raster on each call, and the cast throws ClassCastException unless
		// the mask is int-backed.
		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// For example, srcX -3 with dstX 10 becomes srcX 0 and dstX 13, so the source columns that
		// are cut off are also skipped on the destination.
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

			// toDestX maps a source column to its destination column, so srcX + toDestX equals
			// dstX. These four checks limit the box to the source rectangle placed on the
			// destination, and a box outside it is left with no rows or columns.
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
				int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
				int dstix = (y * dstStride) + dx1;
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++) {
					int sv = srcRawStorage[srcix], mv = maskRawStorage[maskix];

					int faDivR = (mv >>> 16) & 0xff, faDivG = (mv >>> 8) & 0xff, faDivB = mv & 0xff;

					//Formula is out * ((255 * alpha[0-1]) / 255) or in alpha value [0-255]

					int faR = (faDivR == 0) ? Integer.MAX_VALUE : 0xfe01 / faDivR;
					int faG = (faDivG == 0) ? Integer.MAX_VALUE : 0xfe01 / faDivG;
					int faB = (faDivB == 0) ? Integer.MAX_VALUE : 0xfe01 / faDivB;

					// 0xfe01 is 255 * 255. Mask 128 gives 508 and a zero mask gives
					// Integer.MAX_VALUE, and both are clamped here to 255.
					if (faR > 0xff) {
						faR = 0xff;
					}
					if (faG > 0xff) {
						faG = 0xff;
					}
					if (faB > 0xff) {
						faB = 0xff;
					}

					// Adding 127 rounds to nearest, and the clamped factor keeps each result
					// within one byte: masked source 200 with factor 128 gives 100.
					int dr = (((((sv >>> 16) & 0xff) * ((mv >>> 16) & 0xff) + 127) / 255) * faR + 127) / 0xff;
					int dg = (((((sv >>> 8) & 0xff) * ((mv >>> 8) & 0xff) + 127) / 255) * faG + 127) / 0xff;
					int db = ((((sv & 0xff) * (mv & 0xff) + 127) / 255) * faB + 127) / 0xff;

					// Red goes to the low byte and blue to bits 16-23, the reverse of the source
					// layout, and the top byte is written as zero.
					dstRawStorage[dstix] = (db << 16) | (dg << 8) | (dr);
				}
			}
		}
	}
}
