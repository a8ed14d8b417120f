/*
 * Applies a per-byte alpha rule to an 8-bit alpha-only destination over the part of the clip
 * covered by the source drawable placed at the destination origin. compose clips each region box
 * to that footprint and scans it row by row; as the factor is computed, every byte it reaches is
 * written as 0.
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

public class ComposeConjointOutReverse implements IComposer {
	private final BufferedImage maskImage;

	public ComposeConjointOutReverse(final BufferedImage maskImage) {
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
		final byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		// The mask row length is its image width, and maskix is taken from the adjusted
		// destination origin, so the mask must cover the whole scanned area or the int read goes
		// out of bounds.
		final int maskStride = maskImage.getWidth();

		// A null clip stands for the full drawable extents.
		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		int sx1 = srcX;
		int sy1 = srcY;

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

					// destination factor, zero when the quotient exceeds 255
					int fbDiv = dv & 0xFF;
					// The quotient is 65025/d, which is 255 or less only at d=255, where 255-255
					// is 0; d=0 maps to MAX_VALUE. So fbA is 0 for every byte: d=128 gives 508,
					// which exceeds 255.
					int fbA = fbDiv == 0 ? Integer.MAX_VALUE : (255*255) / fbDiv;
					fbA = fbA > 255 ? 0 : 255 - fbA;

					// With fbA at 0 this is 127/255, so 0 is stored.
					int da = ((dv & 255) * fbA + 127) / 255;

					dstRawStorage[dstix] = (byte)da;

					dstix += 1;
					maskix += 1;
				}
			}
		}
	}
}
