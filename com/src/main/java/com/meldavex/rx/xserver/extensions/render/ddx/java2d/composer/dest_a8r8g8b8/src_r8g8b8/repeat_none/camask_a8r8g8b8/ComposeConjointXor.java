/*
 * Combines an opaque r8g8b8 source, scaled per channel by an a8r8g8b8 mask, with an a8r8g8b8
 * destination so each side shows mostly where the other is absent. As in the other composers here,
 * compose takes the raw int arrays and strides, uses the destination extents when no clip is
 * given, shifts negative source origins into the destination offset and cuts every clip box to the
 * source rectangle. Per pixel it forms a source factor from destination alpha over each mask
 * channel and a destination factor from each mask channel over destination alpha. It then adds the
 * two weighted terms, rounds, clamps to 0xff and overwrites the destination pixel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_none.camask_a8r8g8b8;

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

public class ComposeConjointXor implements IComposer {

	/**
	 * Indexed from (dstX, dstY) with its width as row length; compose requires a DataBufferInt
	 * behind it.
	 */
	private final BufferedImage maskImage;

	public ComposeConjointXor(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY,
			int dstX, int dstY) {

		// fetch write info from dst
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		// dst
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		// src
		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		final int srcStride = srcBuffer.getStorageStride();

		// mask
		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();

		// clipping on drawable boundaries
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(
					dstPicture.getDrawable().getDrawableExtents());
		}

		// clipping to src
		if (srcX < 0) {
			// Shifting dstX together with srcX keeps the source-to-destination offset toDestX
			// constant.
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

		// dst clipping vars
		final java.awt.Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		final int toDestX = dstX - srcX;
		final int toDestY = dstY - srcY;

		// composition operation
		for (final Box box : dstClipOnSurface) {

			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// After these clamps an empty overlap leaves dx1 >= dx2 or dy1 >= dy2, and the pixel
			// loops do nothing for that box.
			if (dx1 < (srcX + toDestX)) {
				dx1 = srcX + toDestX;
			}
			if (dy1 < (srcY + toDestY)) {
				dy1 = srcY + toDestY;
			}
			if (dx2 > (srcX2 + toDestX)) {
				dx2 = srcX2 + toDestX;
			}
			if (dy2 > (srcY2 + toDestY)) {
				dy2 = srcY2 + toDestY;
			}

			for (int y = dy1; y < dy2; y++) {

				// srcix and dstix can have different values due to
				// src position for boxes which are cut off
				int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
				int dstix = (y * dstStride) + (dx1);
				// The mask row and column count from the adjusted destination origin, so mask
				// pixel (0,0) lies under destination (dstX, dstY).
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

				for (int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++) {
					final int sv = srcRawStorage[srcix];
					final int dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];

					// calculate fact for src
					final int faDivA = mv >>> 24;
					final int faDivR = (mv >>> 16) & 0xff;
					final int faDivG = (mv >>> 8) & 0xff;
					final int faDivB = mv & 0xff;
					// Zero mask channels map to Integer.MAX_VALUE, which the clamp below turns
					// into a source factor of 0.
					int faA = faDivA == 0 ? Integer.MAX_VALUE : (0xff * (dv >>> 24)) / faDivA;
					int faR = faDivR == 0 ? Integer.MAX_VALUE : (0xff * (dv >>> 24)) / faDivR;
					int faG = faDivG == 0 ? Integer.MAX_VALUE : (0xff * (dv >>> 24)) / faDivG;
					int faB = faDivB == 0 ? Integer.MAX_VALUE : (0xff * (dv >>> 24)) / faDivB;

					// Example: dest alpha 0x80 with mask alpha 0xff gives 255*128/255 = 128, so
					// faA is 127; dest alpha above the mask channel makes the quotient pass 0xff,
					// so the factor is 0.
					faA = faA > 0xff ? 0 : 0xff - faA;
					faR = faR > 0xff ? 0 : 0xff - faR;
					faG = faG > 0xff ? 0 : 0xff - faG;
					faB = faB > 0xff ? 0 : 0xff - faB;

					// calculate fact for dest
					final int fbDiv = dv >>> 24;
					// Mask channel over destination alpha; a transparent destination yields
					// Integer.MAX_VALUE and so a factor of 0, dropping the destination term.
					int fbA = fbDiv == 0 ? Integer.MAX_VALUE : (0xff * (mv >>> 24)) / fbDiv;
					int fbR = fbDiv == 0 ? Integer.MAX_VALUE : (0xff * ((mv >>> 16) & 0xff)) / fbDiv;
					int fbG = fbDiv == 0 ? Integer.MAX_VALUE : (0xff * ((mv >>> 8) & 0xff)) / fbDiv;
					int fbB = fbDiv == 0 ? Integer.MAX_VALUE : (0xff * (mv & 0xff)) / fbDiv;

					// clamping
					fbA = fbA > 0xff ? 0 : 0xff - fbA;
					fbR = fbR > 0xff ? 0 : 0xff - fbR;
					fbG = fbG > 0xff ? 0 : 0xff - fbG;
					fbB = fbB > 0xff ? 0 : 0xff - fbB;

					// Source alpha counts as 0xff, scaled by the mask alpha. E.g. dst alpha 0 under mask 0xff: faA 0xff, fbA
					// 0, result alpha 0xff with the source colour. Opaque dest under mask 0xff:
					// both factors 0, so the pixel becomes 0.
					int da = (((mv >>> 24) * faA) + ((dv >>> 24) * fbA) + 0x7f) / 0xff;
					if (da > 0xff) {
						da = 0xff;
					}
					// The source red is rounded through the mask red before faR applies, while the
					// destination red uses fbR directly; the sum can exceed 0xff before division,
					// hence the clamp.
					int dr = ((((((sv >>> 16) & 0xff) * ((mv >>> 16) & 0xff) + 0x7f) / 0xff) * faR) + (((dv >>> 16) & 0xff) * fbR) + 0x7f) / 0xff;
					if (dr > 0xff) {
						dr = 0xff;
					}
					int dg = ((((((sv >>> 8) & 0xff) * ((mv >>> 8) & 0xff) + 0x7f) / 0xff) * faG) + (((dv >>> 8) & 0xff) * fbG) + 0x7f) / 0xff;
					if (dg > 0xff) {
						dg = 0xff;
					}
					int db = (((((sv & 0xff) * (mv & 0xff) + 0x7f) / 0xff) * faB) + ((dv & 0xff) * fbB) + 0x7f) / 0xff;
					if (db > 0xff) {
						db = 0xff;
					}
					// The packed result replaces the destination pixel, alpha included.
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
				}
			}
		}
	}
}
