package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_1x1.camask_b8g8r8;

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
 * The new alpha equals the destination alpha for either value of sv. Colors are scaled by the
 * complement of sv times the mask, divided by the destination alpha.
 */
public class ComposeDisjointAtop implements IComposer {

	private final BufferedImage maskImage;

	public ComposeDisjointAtop (final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture,
			Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {

		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		// Only bit 31 of the first source word is read, so sv is 0 or 1 for every pixel.
		final int sv = srcRawStorage[0] >>> 31;

		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();

		// With no clip region, the whole destination drawable is composed.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		for (final Box box : dstClipOnSurface) {
			final int dx1 = box.getX1();
			final int dy1 = box.getY1();
			final int dx2 = box.getX2();
			final int dy2 = box.getY2();

			for (int y = dy1; y < dy2; y++) {
				int dstix = y * dstStride + dx1;
				// The mask is read in destination coordinates shifted by (dstX, dstY).
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);

				for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
					// Compute dst value:
					final int dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];

					int faDivA = 0xFF;
					int faDivR = mv & 0xff;
					int faDivG =  (mv >>> 8) & 0xff;
					int faDivB = (mv >>> 16) & 0xff;
					// (0xFF*(0xFF - a)) / 0xFF is 0xFF - a, and the next step subtracts that from
					// 0xFF, so faA ends up as the destination alpha.
					int faA = (0xFF * (0xFF - (dv >>> 24))) / 0xFF;
					int faR = (faDivR == 0) ? Integer.MAX_VALUE : (0xFF * (0xFF - (dv >>> 24))) / faDivR;
					int faG = (faDivG == 0) ? Integer.MAX_VALUE : (0xFF * (0xFF - (dv >>> 24))) / faDivG;
					int faB = (faDivB == 0) ? Integer.MAX_VALUE : (0xFF * (0xFF - (dv >>> 24))) / faDivB;
					faA = (faA > 0xFF) ? 0 : (0xFF - faA);
					faR = (faR > 0xFF) ? 0 : (0xFF - faR);
					faG = (faG > 0xFF) ? 0 : (0xFF - faG);
					faB = (faB > 0xFF) ? 0 : (0xFF - faB);

					int fbDiv = dv >>> 24;
					// With sv 1 fbA is 0 for a nonzero alpha, with sv 0 it is capped to 0xFF. For a
					// zero alpha the guard's value is capped to 0xFF, but it is then multiplied by
					// that zero alpha.
					int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (((0xFF - sv * 0xFF) * 0xFF) / fbDiv);
					int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : ((0xFF * (0xFF - sv * (mv & 0xff))) / fbDiv);
					int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : ((0xFF * (0xFF - sv * ((mv >>> 8) & 0xff))) / fbDiv);
					int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : ((0xFF * (0xFF - sv * ((mv >>> 16) & 0xff))) / fbDiv);
					// The fb factors here are capped at 0xFF rather than subtracted from 0xFF.
					if (fbA > 0xFF) { fbA = 0xFF; }
					if (fbR > 0xFF) { fbR = 0xFF; }
					if (fbG > 0xFF) { fbG = 0xFF; }
					if (fbB > 0xFF) { fbB = 0xFF; }

					int da = ((sv * 0xFF * faA) + ((dv >>> 24) * fbA + 127)) / 0xFF;
					if (da > 0xFF) {
						da = 0xFF;
					}

					// For example, sv 1, alpha 128 and mask red 200 give fbR = 0xFF*55 / 128 = 109, so
					// red 200 becomes (200*109 + 127) / 0xFF = 85. A zero mask channel caps fb at
					// 0xFF and leaves that channel unchanged.
					int dr = ((((dv >>> 16) & 0xFF) * fbR) + 127) / 0xFF;
					int dg = ((((dv >>> 8) & 0xFF) * fbG) + 127) / 0xFF;
					int db = (((dv & 0xFF) * fbB) + 127) / 0xFF;

					dstRawStorage[dstix] = ((da << 24) | (dr << 16) | (dg << 8) | db);
				}
			}
		}
	}
}
