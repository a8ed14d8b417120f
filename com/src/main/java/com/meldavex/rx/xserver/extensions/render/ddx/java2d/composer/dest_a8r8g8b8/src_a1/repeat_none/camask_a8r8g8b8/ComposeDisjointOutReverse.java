/*
 * Applies a disjoint out-reverse blend from a 1-bit source, through a mask with separate weights
 * for each channel, onto a destination that stores one ARGB int per pixel. compose walks each box
 * of the destination clip and trims it to the source rectangle moved onto the destination. For
 * each pixel it reads one source bit, the matching mask pixel and the destination pixel. It then
 * writes the destination back, with each channel scaled by its own factor. The mask is fixed at
 * construction; the source and destination buffers come from the two pictures on every call.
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

/**
 * Disjoint out-reverse with a component-alpha mask onto a 32-bit ARGB destination. Only the source
 * bits are read; the source also bounds the area written.
 */
public class ComposeDisjointOutReverse implements IComposer {

	/**
	 * Mask whose alpha, red, green and blue bytes each weigh the matching destination channel; its
	 * pixel (0,0) lines up with the destination point dstX, dstY.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointOutReverse(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(final Picture srcPicture,final Picture dstPicture, Region dstClipOnSurface, int srcX,
			int srcY, int dstX, int dstY) {

		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// One packed ARGB int per pixel, with the stride counted in ints, so a pixel sits at y *
		// stride + x in surface coordinates.
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		// source is 1 bit per pixel, so the stride is counted in bits
		final int srcStride = srcBuffer.getStorageStride() << 5;

		// Mask rows are read as width ints apart in the image's int data buffer; the cast needs an
		// int-backed image.
		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();

		int da, dr, dg, db;
		int dstix = 0;

		// With no clip, the whole destination drawable is the area to walk.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// A negative source origin moves to zero and the destination moves by the same amount. For
		// example, srcX -3 and dstX 10 become srcX 0 and dstX 13, which keeps the columns paired;
		// the mask origin moves with dstX.
		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

		// Exclusive right and bottom edges of the source in surface coordinates.
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		// Offset that carries a source coordinate to the destination. Each box is trimmed to the
		// source rectangle moved by it, so its left and top edges become at least dstX and dstY; a
		// box that ends up empty runs no rows.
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
				// The source index counts bits: the source row times the bit stride, plus the
				// source column.
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				dstix = y * dstStride + dx1;
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				// Each pass reads the source bit starting from the high end of the word: index 37
				// picks word 1 and shifts it by 26, which leaves 1 or 0.
				while (dx < dx2) {
					// clipping should guarantee we never go out of bounds
					// here ...
					int sv = srcRawStorage[srcix >> 5] >>> 31 - (srcix & 31) & 1;

					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					/* Combine destination factor */
					int fbDiv = dv >>> 24;
					// Per channel factor min(1, (1 - sv * mask) / dst alpha) scaled to 0..255. Zero
					// destination alpha gives MAX_VALUE, which the clamp below turns into a factor
					// of 1. sv 1, mask 192, alpha 128: 255*63/128 = 125.
					int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * (mv >>> 24))) / fbDiv;
					int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * (mv >>> 16 & 0xff))) / fbDiv;
					int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * (mv >>> 8 & 0xff))) / fbDiv;
					int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * (mv & 0xff))) / fbDiv;

					// Clamp to 255, which is a factor of 1. A clear source bit gives
					// 255*255/alpha, which is at least 255, so it always ends here and the pixel
					// is written back unchanged.
					int cfR = (fbR > 255) ? 255 : fbR;
					int cfG = (fbG > 255) ? 255 : fbG;
					int cfB = (fbB > 255) ? 255 : fbB;
					int cfA = (fbA > 255) ? 255 : fbA;

					// Product over 255, rounded to nearest; each result stays within 0..255, so
					// the shifts below never spill into a neighbouring byte.
					da = ((dv >>> 24) * cfA + 127) / 255;
					dr = ((dv >>> 16 & 0xff) * cfR + 127) / 255;
					dg = ((dv >>> 8 & 0xff) * cfG + 127) / 255;
					db = ((dv & 0xff) * cfB + 127) / 255;

					dstRawStorage[dstix] = da << 24 | dr << 16
							| dg << 8 | db;

					// All four indices step one pixel to the right together.
					dx++;
					srcix++;
					dstix++;
					maskix++;

				}
			}
		}

	}

}
