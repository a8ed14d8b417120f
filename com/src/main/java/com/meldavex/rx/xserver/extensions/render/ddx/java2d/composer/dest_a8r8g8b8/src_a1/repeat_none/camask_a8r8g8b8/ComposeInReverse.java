/*
 * Applies an in-reverse blend from a 1-bit source, through a mask with separate weights for each
 * channel, onto a destination that stores one ARGB int per pixel. compose limits each destination
 * clip box to the source rectangle placed on the destination. At each pixel it reads a source bit
 * and a mask pixel and multiplies each destination channel by their product. No division occurs,
 * so a zero destination alpha needs no special case. The mask is given at construction and is
 * aligned with dstX, dstY.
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
 * In-reverse with a component-alpha mask onto a 32-bit ARGB destination. Each destination channel
 * is multiplied by the source bit times the matching mask channel. Only the source bits are read;
 * the source also limits the area.
 */
public class ComposeInReverse implements IComposer {

	/**
	 * Mask whose alpha, red, green and blue bytes each weigh the matching destination channel.
	 */
	private final BufferedImage maskImage;

	public ComposeInReverse(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(final Picture srcPicture,
			final Picture dstPicture, Region dstClipOnSurface, int srcX,
			int srcY, int dstX, int dstY) {

		final IDDXDrawable dstOwner = dstPicture.getDrawable()
				.getDDXDrawable();
		
		final ISurfaceBuffer dstBuffer = dstOwner.getBuffer();
		// Destination pixels are packed ARGB ints, at y * stride + x, with the stride in ints.
		final int[] dstRawStorage = (int[]) dstBuffer.getRawStorage();
		final int dstStride = dstBuffer.getStorageStride();

		final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		// source is 1 bit per pixel, so the stride is counted in bits
		final int srcStride = srcBuffer.getStorageStride() << 5;

		// Mask rows are read as width ints apart from the image's int buffer.
		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData()
				.getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();

		int dstIndex;

		int dr = 0;
		int dg = 0;
		int db = 0;
		int da = 0;

		int fr = 0;
		int fg = 0;
		int fb = 0;
		int fa = 0;

		// Without a clip, the full destination drawable is processed.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(
					dstPicture.getDrawable().getDrawableExtents());
		}

		// A negative source origin is raised to zero and the destination, and so the mask origin,
		// moves by the same amount to keep the pixels paired.
		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

		// Exclusive right and bottom edges of the source on the surface.
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		// Source-to-destination offset; the box trims below keep every written pixel inside the
		// shifted source rectangle.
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
				// Source bit index: source row times the stride in bits, plus the source column.
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				dstIndex = y * dstStride + dx1;
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				// The source bit comes from the high end of each word: index 37 reads word 1,
				// shifted by 26.
				while (dx < dx2) {
					int sv = srcRawStorage[srcix >> 5] >>> 31 - (srcix & 31) & 1;
					int dv = dstRawStorage[dstIndex];
					int mv = maskRawStorage[maskix];

					// Each channel factor is the mask channel when the bit is set, and 0 when it
					// is clear.
					fa = sv * (mv >>> 24);
					fr = sv * (mv >>> 16 & 0xff);
					fg = sv * (mv >>> 8 & 0xff);
					fb = sv * (mv & 0xff);

					// Rounded product over 255: sv 1, dst alpha 200 and mask alpha 128 give
					// 25727/255 = 100. Mask 255 keeps a channel and mask 0 or sv 0 clears it.
					da = (((dv >>> 24) * fa)+127)/255;
					dr = (((dv >>> 16 & 0xff) * fr)+127)/255;
					dg = (((dv >>> 8 & 0xff) * fg)+127)/255;
					db = (((dv & 0xff) * fb) +127)/255;

					// Each factor is at most 255, so every byte stays within 0..255 and the
					// packing is exact.
					dstRawStorage[dstIndex] = da << 24 | dr << 16
							| dg << 8 | db;


					dx++;
					srcix++;
					dstIndex++;
					maskix++;
				}
			}
		}

	}

}
