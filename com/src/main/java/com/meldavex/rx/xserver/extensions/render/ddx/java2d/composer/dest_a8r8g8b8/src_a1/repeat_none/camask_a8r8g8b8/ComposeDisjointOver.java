/*
 * Applies a disjoint over blend from a 1-bit source, through a mask with separate weights for each
 * channel, onto a destination that stores one ARGB int per pixel. compose trims each destination
 * clip box to the source rectangle moved onto the destination. It then reads a source bit, a mask
 * pixel and a destination pixel for each position. The destination channels are scaled by a
 * clamped factor, and a set bit also adds the mask alpha to the alpha channel. The mask image is
 * given at construction; source and destination come from the pictures on each call.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_none.camask_a8r8g8b8;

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

public class ComposeDisjointOver implements IComposer {

	/**
	 * Mask image whose four bytes per pixel weigh the matching channels; its origin is aligned to
	 * the adjusted dstX, dstY.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointOver(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX,
			int srcY, int dstX, int dstY) {

		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// Destination pixels are packed ARGB ints, addressed as y * stride + x.
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		// source is 1 bit per pixel, so the stride is counted in bits
		final int srcStride = srcBuffer.getStorageStride() << 5;

		// Mask rows are width ints apart in the image's int buffer.
		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();

		int sv = 0;
		int da, dr, dg, db;
		int srcix = 0;
		int dstix = 0;
		int maskix = 0;

		// A null clip is replaced by the full extents of the destination drawable.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// A negative source origin is moved to zero and the destination is shifted by the same
		// amount, so that source, destination and mask stay paired.
		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

		// Exclusive far edges of the source in surface coordinates.
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		// Source-to-destination offset; the box edges below are limited to the source rectangle
		// shifted by it.
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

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
				int dx = dx1;
				// Bit index into the source: row times stride in bits, plus column.
				srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				dstix = y * dstStride + dx1;
				maskix = (y - dstY) * maskStride + (dx1 - dstX);
				// Bits are read from the high end of each 32-bit word, so column 0 is bit 31 of
				// word 0.
				while (dx < dx2) {
					// clipping should guarantee we never go out of bounds
					// here ...
					sv = srcRawStorage[srcix >> 5] >>> 31 - (srcix & 31) & 1;

					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					/* Combine destination factor */
					int fbDiv = dv >>> 24;
					// Destination factor min(1, (1 - sv * mask) / dst alpha) per channel. Zero
					// destination alpha yields MAX_VALUE, clamped to 255 before any multiply.
					int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * (mv >>> 24))) / fbDiv;
					int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * (mv >>> 16 & 0xff))) / fbDiv;
					int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * (mv >>> 8 & 0xff))) / fbDiv;
					int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * (mv & 0xff))) / fbDiv;

					// Clamping to 255 makes a factor of 1. A clear bit always reaches it, because
					// 255*255 divided by any alpha is at least 255.
					int cfR = (fbR > 255) ? 255 : fbR;
					int cfG = (fbG > 255) ? 255 : fbG;
					int cfB = (fbB > 255) ? 255 : fbB;
					int cfA = (fbA > 255) ? 255 : fbA;

					// The source factor is 1, so a set bit contributes 255 times the mask alpha.
					// The sum can pass 255 * 255, so the alpha is clamped to 255. A clear bit
					// leaves the destination alpha.
					da = (255 * (sv * (mv >>> 24)) + (dv >>> 24) * cfA + 127) / 255;
					// For example, sv 1, mask alpha 128 and destination alpha 200 give cfA 161;
					// the sum 32640 + 32200 + 127 = 64967 becomes 254.
					if (da > 255) {
						da = 255;
					}
					// The color channels take only the scaled destination, because the source adds
					// nothing to them; a clear bit keeps them, since (c*255+127)/255 is c.
					dr = ((dv >>> 16 & 0xff) * cfR + 127) / 255;
					dg = ((dv >>> 8 & 0xff) * cfG + 127) / 255;
					db = ((dv & 0xff) * cfB + 127) / 255;

					// Every byte is within 0..255 here, because alpha is clamped and each color
					// product is at most 255*255.
					dstRawStorage[dstix] = da << 24 | dr << 16
							| dg << 8 | db;

					dx++;
					srcix++;
					dstix++;
					maskix++;
				}
			}
		}

	}

}
