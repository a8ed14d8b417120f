/*
 * Overwrites destination pixels with the source scaled per channel by 255 minus a factor derived
 * from the mask, inside the clip and the source's bounds. Setup, clipping and the row walk match
 * ComposeConjointIn. A null clip becomes the destination's extents, a negative source origin
 * shifts the destination origin, each clip box is cut to the translated source area, and the mask
 * is indexed from dstX and dstY. The old destination value is never read.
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

public class ComposeConjointOut implements IComposer {
	private final BufferedImage maskImage;

	public ComposeConjointOut(final BufferedImage maskImage) {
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

		// The mask must be int-backed, with each row exactly its width long and red in bits 16-23.
		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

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
		// Adding toDestX maps a source column to its destination column. After the negative-origin
		// shift, srcX + toDestX equals dstX.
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
				int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
				int dstix = (y * dstStride) + dx1;
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++) {
					int sv = srcRawStorage[srcix], mv = maskRawStorage[maskix];

					int faDivR = (mv >>> 16) & 0xff, faDivG = (mv >>> 8) & 0xff, faDivB = mv & 0xff;

					//Formula is out * ((255 * (1 - alpha[0-1])) / 255) or out * (255 - alpha value [0-255])
					//destination alpha value (formula)  ((min((1 - (da / sa if sa > 0 else 0)) * 255, 1))

					int faR = (faDivR == 0) ? Integer.MAX_VALUE : 0xfe01 / faDivR;
					int faG = (faDivG == 0) ? Integer.MAX_VALUE : 0xfe01 / faDivG;
					int faB = (faDivB == 0) ? Integer.MAX_VALUE : 0xfe01 / faDivB;

					// A quotient above 255 gives factor 0. Mask 255 gives 65025 / 255 = 255, and
					// so 255 - 255 = 0. Mask 128 gives 508, which also yields 0, as does a zero
					// mask through Integer.MAX_VALUE.
					faR = (faR > 0xff) ? 0x00 : 0xff - faR;
					faG = (faG > 0xff) ? 0x00 : 0xff - faG;
					faB = (faB > 0xff) ? 0x00 : 0xff - faB;

					// With factor 0, source 200 gives (0 + 127) / 255 = 0. The +127 rounds to
					// nearest, and a factor of at most 255 keeps each channel within one byte.
					int dr = (((sv >>> 16) & 0xff) * faR + 127) / 0xff;
					int dg = (((sv >>> 8) & 0xff) * faG + 127) / 0xff;
					int db = ((sv & 0xff) * faB + 127) / 0xff;

					// Red is packed into the low byte and blue into bits 16-23, and the top byte
					// is written as zero.
					dstRawStorage[dstix] = (db << 16) | (dg << 8) | (dr);
				}
			}
		}
	}
}
