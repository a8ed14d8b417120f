/*
 * Scales each channel of an integer-packed destination surface by the matching byte of a
 * per-channel mask, without reading the source picture. compose walks every box of the clip region
 * row by row and rewrites each pixel in place. The mask origin is placed at (dstX, dstY) on the
 * surface, so destination and mask indices advance together.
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

public class ComposeAtopReverse implements IComposer {

	private final BufferedImage maskImage;

	public ComposeAtopReverse(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX,
			final int srcY, final int dstX, final int dstY) {

		// Extract required environment
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		// The cast requires the mask raster to be int-packed, and the image width doubles as the
		// mask row stride.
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

					final int fbR = (mv >>> 16) & 0xff;
					final int fbG = (mv >>> 8) & 0xff;
					final int fbB = mv & 0xff;

					// Each channel becomes d*m/255 rounded to nearest. For example, d=100 with
					// m=255 gives 25627/255 = 100, and any d with m=0 gives 127/255 = 0, so the
					// mask byte alone decides how much of the destination survives.
					final int dr = (((dv >>> 16) & 0xff) * fbR + 127) / 255;
					final int dg = (((dv >>> 8) & 0xff) * fbG + 127) / 255;
					final int db = ((dv & 0xff) * fbB + 127) / 255;

					// The byte above red is written as 0.
					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

					dstix++;
					maskix++;
				}

			}

		}

	}

}
