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
 * Alpha becomes 0xFF when sv is 1 and 0 when sv is 0. Each color channel is
 * scaled by its fb factor.
 */
public class ComposeDisjointAtopReverse implements IComposer {

	private final BufferedImage maskImage;

	public ComposeDisjointAtopReverse (final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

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
					// faA is 0xFF minus the destination alpha. Here it is capped, whereas fb below
					// is subtracted from 0xFF.
					int faA = (0xFF * (0xFF - (dv >>> 24))) / 0xFF;
					int faR = (faDivR == 0) ? Integer.MAX_VALUE : (0xFF * (0xFF - (dv >>> 24))) / faDivR;
					int faG = (faDivG == 0) ? Integer.MAX_VALUE : (0xFF * (0xFF - (dv >>> 24))) / faDivG;
					int faB = (faDivB == 0) ? Integer.MAX_VALUE : (0xFF * (0xFF - (dv >>> 24))) / faDivB;
					if (faA > 0xFF) { faA = 0xFF; }
					if (faR > 0xFF) { faR = 0xFF; }
					if (faG > 0xFF) { faG = 0xFF; }
					if (faB > 0xFF) { faB = 0xFF; }

					int fbDiv = dv >>> 24;
					// With sv 1 fbA ends up 0xFF for a nonzero destination alpha, with sv 0 it ends up
					// 0. A zero alpha reaches 0 through the MAX_VALUE guard.
					int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (((0xFF - sv * 0xFF) * 0xFF) / fbDiv);
					int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : ((0xFF * (0xFF - sv * (mv & 0xff))) / fbDiv);
					int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : ((0xFF * (0xFF - sv * ((mv >>> 8) & 0xff))) / fbDiv);
					int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : ((0xFF * (0xFF - sv * ((mv >>> 16) & 0xff))) / fbDiv);
					// Quotients above 0xFF give 0. For example, sv 1 and alpha 0xFF with mask red 0 give
					// fbR 0 and clears red, while mask red 0xFF keeps red. Alpha 100 with mask red
					// 200 gives 0xFF*55 / 100 = 140, so fbR is 115.
					fbA = (fbA > 0xFF) ? 0 : (0xFF - fbA);
					fbR = (fbR > 0xFF) ? 0 : (0xFF - fbR);
					fbG = (fbG > 0xFF) ? 0 : (0xFF - fbG);
					fbB = (fbB > 0xFF) ? 0 : (0xFF - fbB);

					// For example, alpha 0x40 with sv 1 gives (0xFF*0xBF + 0x40*0xFF + 127) / 0xFF
					// = 0xFF.
					int da = ((sv * 0xFF * faA) + ((dv >>> 24) * fbA + 127)) / 0xFF;
					if (da > 0xFF) {
						da = 0xFF;
					}

					int dr = ((((dv >>> 16) & 0xFF) * fbR) + 127) / 0xFF;
					int dg = ((((dv >>> 8) & 0xFF) * fbG) + 127) / 0xFF;
					int db = (((dv & 0xFF) * fbB) + 127) / 0xFF;

					dstRawStorage[dstix] = ((da << 24) | (dr << 16) | (dg << 8) | db);
				}
			}
		}
	}

}
