/*
 * Blends a single source pixel onto an integer-packed destination surface through a per-channel
 * mask. Each mask byte is that channel's source weight, and its complement is the destination
 * weight. compose reads the one source pixel once, then walks every box of the clip region row by
 * row, rewriting each covered destination pixel in place. The mask origin sits at (dstX, dstY) on
 * the destination surface, so every clip box must fall inside the mask once shifted by that
 * offset.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeAtop implements IComposer {

	/**
	 * Component-alpha mask. compose casts its raster buffer to DataBufferInt, so it must hold one
	 * int per pixel, and the image width serves as the mask row stride.
	 */
	private final BufferedImage maskImage;

	public ComposeAtop(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX,
			final int srcY, final int dstX, final int dstY) {

		// Extract required environment
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		// The source is a 1x1 repeating picture, so this one pixel, with red in its low byte, is
		// applied to every destination pixel.
		final int sv = srcRawStorage[0];
		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		for (final Box box : dstClipOnSurface) {

			final int dx1 = box.getX1();
			final int dy1 = box.getY1();
			final int dx2 = box.getX2();
			final int dy2 = box.getY2();

			for (int y = dy1; y < dy2; y++) {

				int dstix = (y * dstStride) + dx1;
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

				for (int x = dx1; x < dx2; x++) {

					final int dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];

					final int fbR = 255 - ((mv >>> 16) & 0xff);
					final int fbG = 255 - ((mv >>> 8) & 0xff);
					final int fbB = 255 - (mv & 0xff);

					// Adding 127 before dividing by 255 rounds to nearest. The source is weighted
					// by its mask byte, so the two weights add up to 255 and the clamp only guards
					// the sum.
					int dr = ((((mv >>> 16) & 0xff) * (sv & 0xff)) + ((dv >>> 16) & 0xff) * fbR + 127) / 255;
					dr = (dr > 255) ? 255 : dr;
					int dg = ((((mv >>> 8) & 0xff) * ((sv >>> 8) & 0xff)) + ((dv >>> 8) & 0xff) * fbG + 127) / 255;
					dg = (dg > 255) ? 255 : dg;
					int db = (((mv & 0xff) * ((sv >>> 16) & 0xff)) + (dv & 0xff) * fbB + 127) / 255;
					db = (db > 255) ? 255 : db;

					// Only the low 24 bits are set, so the byte above red in the stored pixel is
					// written as 0.
					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

					dstix++;
					maskix++;
				}
			}
		}

	}
}
