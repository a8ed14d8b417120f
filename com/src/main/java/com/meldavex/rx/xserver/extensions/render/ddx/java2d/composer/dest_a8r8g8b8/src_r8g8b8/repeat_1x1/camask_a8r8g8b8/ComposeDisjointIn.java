/*
 * Composites one source colour through a per-channel ARGB mask onto an ARGB destination surface in
 * place, using disjoint IN factors. compose reads the single source pixel, then visits each box of
 * the update region and pairs each destination pixel with the mask pixel offset by (dstX, dstY).
 * Each channel's source factor is 255 minus 255 * (255 − destination alpha) / mask channel,
 * floored at 0 and set to 0 when the mask channel is 0. The result keeps only the weighted source
 * term; the old destination colour is not used.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Keeps one mask image and applies the disjoint IN factor on every compose call.
 */
public class ComposeDisjointIn implements IComposer {
	/**
	 * Mask pixels are read as packed ARGB ints, with the image width used as the row stride.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointIn(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	/**
	 * Every pixel in the update region is overwritten, and each box must fall inside the mask
	 * rectangle placed at (dstX, dstY).
	 */
	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface,
			final int srcX, final int srcY, final int dstX, final int dstY) {
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		// Only the first source pixel is read, so one colour is used everywhere.
		final int sv = srcRawStorage[0];

		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		final Region subsetToUpdate;
		if (dstClipOnSurface == null) {
			// A null clip means the whole drawable extent is updated.
			subsetToUpdate = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		} else {
			subsetToUpdate = dstClipOnSurface;
		}
		for (final Box box : subsetToUpdate) {
			final int dx1 = box.getX1();
			final int dy1 = box.getY1();
			final int dx2 = box.getX2();
			final int dy2 = box.getY2();

			for (int y = dy1; y < dy2; ++y) {
				int dstix = (y * dstStride) + dx1;
				// The mask index is the destination position shifted by (dstX, dstY).
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

				for (int x = dx1; x < dx2; ++x, dstix++, maskix++) {

					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					int faDivA = (mv >>> 24);
					int faDivR = (mv >>> 16) & 0xFF;
					int faDivG = (mv >>> 8) & 0xFF;
					int faDivB = mv & 0xFF;

					int faA = 0;
					int faR = 0;
					int faG = 0;
					int faB = 0;

					// A zero mask channel yields MAX_VALUE, which the reduction below maps to a
					// factor of 0.
					if (faDivA == 0) {
						faA = Integer.MAX_VALUE;
					} else {
						faA = ((255 * (255 - (dv >>> 24))) / faDivA);
					}
					if (faDivR == 0) {
						faR = Integer.MAX_VALUE;
					} else {
						faR = ((255 * (255 - (dv >>> 24))) / faDivR);
					}
					if (faDivG == 0) {
						faG = Integer.MAX_VALUE;
					} else {
						faG = ((255 * (255 - (dv >>> 24))) / faDivG);
					}
					if (faDivB == 0) {
						faB = Integer.MAX_VALUE;
					} else {
						faB = ((255 * (255 - (dv >>> 24))) / faDivB);
					}

					// An opaque destination gives a ratio of 0, so faA = 255 and da equals the
					// mask alpha; a transparent destination under mask alpha 255 gives a ratio of
					// 255, so faA = 0 and da = 0.
					faA = (faA > 255) ? 0 : (255 - faA);
					faR = (faR > 255) ? 0 : (255 - faR);
					faG = (faG > 255) ? 0 : (255 - faG);
					faB = (faB > 255) ? 0 : (255 - faB);

					// the destination factor is zero, so only the scaled source remains
					int da = (((mv >>> 24) * faA) + 127) / 255;
					// The opaque source alpha is scaled by the mask alpha. No caps are needed: with every channel and factor at most 255, (255 * 255 + 127) / 255 =
					// 255.
					int dr = (((((((sv >>> 16) & 0xFF) * ((mv >>> 16) & 0xFF) + 127) / 255) * faR) + 127) / 255);
					int dg = (((((((sv >>> 8) & 0xFF) * ((mv >>> 8) & 0xFF) + 127) / 255) * faG) + 127) / 255);
					int db = ((((((sv & 0xFF) * (mv & 0xFF) + 127) / 255) * faB) + 127) / 255);

					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
				}
			}
		}
	}
}
