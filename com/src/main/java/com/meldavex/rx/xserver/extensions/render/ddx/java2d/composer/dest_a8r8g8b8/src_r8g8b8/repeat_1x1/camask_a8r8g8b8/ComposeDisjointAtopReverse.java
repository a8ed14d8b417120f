/*
 * Composites one source colour through a per-channel ARGB mask onto an ARGB destination surface in
 * place, using disjoint reverse-ATOP factors. compose reads the single source pixel, then visits
 * each box of the update region and pairs each destination pixel with the mask pixel offset by
 * (dstX, dstY). The source factor is 255 * (255 − destination alpha) / mask channel, capped at
 * 255. The destination factor is 255 minus 255 * (255 − mask channel) / destination alpha, floored
 * at 0. The weighted terms are summed, rounded and capped per channel.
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
 * Keeps one mask image and applies the disjoint reverse-ATOP factors on every compose call.
 */
public class ComposeDisjointAtopReverse implements IComposer {
	/**
	 * Mask pixels are read as packed ARGB ints, and the image width is used as the row stride.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointAtopReverse(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	/**
	 * Every pixel in the update region is rewritten, and each box must fall inside the mask
	 * rectangle placed at (dstX, dstY).
	 */
	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface,
			final int srcX, final int srcY, final int dstX, final int dstY) {
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// The cast requires the destination to be stored as an int array of packed ARGB pixels.
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		// Only the first source pixel is read, so one colour is blended everywhere.
		final int sv = srcRawStorage[0];

		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		final Region subsetToUpdate;
		// A null clip means the whole drawable extent is updated.
		if (dstClipOnSurface == null) {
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
				// Mask coordinates are destination coordinates minus (dstX, dstY), and the mask
				// index steps with dstix along each row.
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

					// A zero mask channel yields MAX_VALUE, which the caps below turn into a full
					// source factor of 255.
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

					// The ratio is used directly, only capped: destination alpha 128 over mask
					// alpha 200 gives 255 * 127 / 200 = 161.
					if (faA > 255) {
						faA = 255;
					}
					if (faR > 255) {
						faR = 255;
					}
					if (faG > 255) {
						faG = 255;
					}
					if (faB > 255) {
						faB = 255;
					}
					// destination factor per channel
					int fbDiv = (dv >>> 24);

					int fbA = 0;
					int fbR = 0;
					int fbG = 0;
					int fbB = 0;

					// A transparent destination yields MAX_VALUE, which the reduction below maps
					// to a destination factor of 0.
					if (fbDiv == 0) {
						fbA = Integer.MAX_VALUE;
					} else {
						fbA = ((255 * (255 - (mv >>> 24))) / fbDiv);
					}
					if (fbDiv == 0) {
						fbR = Integer.MAX_VALUE;
					} else {
						fbR = ((255 * (255 - ((mv >>> 16) & 0xFF))) / fbDiv);
					}
					if (fbDiv == 0) {
						fbG = Integer.MAX_VALUE;
					} else {
						fbG = ((255 * (255 - ((mv >>> 8) & 0xFF))) / fbDiv);
					}
					if (fbDiv == 0) {
						fbB = Integer.MAX_VALUE;
					} else {
						fbB = ((255 * (255 - (mv & 0xFF))) / fbDiv);
					}

					// Mask red 200 over destination alpha 128 gives 255 * 55 / 128 = 109, so fbR =
					// 146; an opaque mask channel gives a ratio of 0 and a factor of 255.
					fbA = (fbA > 255) ? 0 : (255 - fbA);
					fbR = (fbR > 255) ? 0 : (255 - fbR);
					fbG = (fbG > 255) ? 0 : (255 - fbG);
					fbB = (fbB > 255) ? 0 : (255 - fbB);
					// blend source and destination, clamping each channel
					int da = ((((mv >>> 24) * faA) + ((dv >>> 24) * fbA) + 127) / 255);
					// The opaque source alpha is scaled by the mask alpha, and the sum of both terms can exceed
					// 255, hence the caps.
					if (da > 255) {
						da = 255;
					}

					// Each source colour is masked by the same-colour mask channel and rounded
					// before faR weights it.
					int dr = (((((((sv >>> 16) & 0xFF) * ((mv >>> 16) & 0xFF) + 127) / 255) * faR) + (((dv >>> 16) & 0xFF) * fbR) + 127) / 255);
					if (dr > 255) {
						dr = 255;
					}

					int dg = (((((((sv >>> 8) & 0xFF) * ((mv >>> 8) & 0xFF) + 127) / 255) * faG) + (((dv >>> 8) & 0xFF) * fbG) + 127) / 255);
					if (dg > 255) {
						dg = 255;
					}

					int db = ((((((sv & 0xFF) * (mv & 0xFF) + 127) / 255) * faB) + ((dv & 0xFF) * fbB) + 127) / 255);
					if (db > 255) {
						db = 255;
					}
					// The caps keep every channel within 8 bits, so the packed fields stay
					// separate.
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
				}
			}
		}
	}
}
