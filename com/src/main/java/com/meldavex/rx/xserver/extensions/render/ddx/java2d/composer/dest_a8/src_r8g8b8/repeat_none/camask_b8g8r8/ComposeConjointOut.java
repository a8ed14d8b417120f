/*
 * Rewrites each byte of an 8-bit alpha-only destination inside the destination clip, limited to
 * where the shifted source drawable lies. compose narrows every clip box to that footprint, then
 * walks its rows with matching destination and mask indexes; each covered byte is replaced by 255
 * minus its old value.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_none.camask_b8g8r8;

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
	public void compose(final Picture srcPicture,
			final Picture dstPicture,
			Region dstClipOnSurface,
			final int srcX,
			final int srcY,
			int dstX,
			int dstY) {
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// One byte per destination pixel: a column step is one slot, and a row step is the surface
		// stride.
		final byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		int sx1 = srcX;
		int sy1 = srcY;

		// A negative source origin is clamped to 0 and the destination origin is moved by the same
		// amount: srcX=-3 and dstX=10 give sx1=0 and dstX=13.
		if (srcX < 0) {
			dstX -= srcX;
			sx1 = 0;
		}

		if (srcY < 0) {
			dstY -= srcY;
			sy1 = 0;
		}

		// amount to translate the source image location by
		final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		final int sw1 = srcPicture.getDrawable().getWidth() + translation.x;
		final int sh1 = srcPicture.getDrawable().getHeight() + translation.y;

		final int dx = dstX - sx1;
		final int dy = dstY - sy1;

		for (final Box box : dstClipOnSurface) {
			int clipX1 = box.getX1();
			int clipY1 = box.getY1();
			int clipX2 = box.getX2();
			int clipY2 = box.getY2();

			// Box edges are pulled inside the source footprint [sx1+dx, sw1+dx) by [sy1+dy,
			// sh1+dy); a box lying wholly outside ends with x1 >= x2 or y1 >= y2 and draws
			// nothing.
			if (clipX1 < sx1 + dx)
				clipX1 = sx1 + dx;
			if (clipY1 < sy1 + dy)
				clipY1 = sy1 + dy;
			if (clipX2 > sw1 + dx)
				clipX2 = sw1 + dx;
			if (clipY2 > sh1 + dy)
				clipY2 = sh1 + dy;

			for (int y = clipY1; y < clipY2; ++y) {
				int dstix = y * dstStride + clipX1;
				int maskix = (y - dstY) * maskStride + (clipX1 - dstX);

				for (int x = clipX1; x < clipX2; ++x) {
					final byte dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];

					// DST is alpha-only; the result is the inverted destination alpha
					// clip non-normalized values
					int faDivA = 255;
					// The multiply and divide by 255 give back d, so faA ends as 255 - d: d=64
					// writes 191.
					int faA = (255 * (dv&255))/255;
					faA = faA > 255 ? 0 : 255 - faA;

					final int da = faA;

					dstRawStorage[dstix] = (byte)da;

					dstix += 1;
					maskix+=1;
				}
			}
		}
	}
}
