/*
 * Composites one source colour through a per-channel mask onto an ARGB int destination buffer,
 * rewriting each pixel inside the clip boxes, or inside the whole drawable when no clip is given.
 * For each pixel it derives per-channel source factors from the destination's free alpha divided
 * by the mask channel and destination factors from the inverted mask channel divided by
 * destination alpha. Each factor is held to 0..255; it then blends the two colours, rounds and
 * repacks.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointAtopReverse implements IComposer {
	/**
	 * Per-channel mask packed as ints with red in bits 16-23, green in bits 8-15 and blue in bits
	 * 0-7; compose only reads it.
	 */
	private final BufferedImage maskImage;
	public ComposeDisjointAtopReverse(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		// Only element 0 is read, so the same source colour meets every destination pixel.
		final int sv = srcRawStorage[0];

		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();

		if (null == dstClipOnSurface) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		for (final Box box : dstClipOnSurface) {
			final int dx1 = box.getX1();
			final int dy1 = box.getY1();
			final int dx2 = box.getX2();
			final int dy2 = box.getY2();
			for (int y = dy1; y < dy2; y++) {
				int dstix = (y * dstStride) + dx1;
				// The mask's top-left sits at (dstX, dstY) on the surface, and its row stride is
				// the image width, so every clip box must lie inside that area.
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
					final int dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];

					final int faDivA = 0xff;
					final int faDivR = (mv >>> 16) & 0xff;
					final int faDivG = (mv >>> 8) & 0xff;
					final int faDivB = (mv >>> 0) & 0xff;
					// faA reduces to 255 minus destination alpha. With destination alpha 128 and
					// mask red 200, faR is 255*127/200 = 161; with mask red 100 it is 323, clamped
					// to 255.
					int faA = (255 * (0xFF - (dv >>> 24))) / (faDivA);
					int faR = 0 == faDivR ? Integer.MAX_VALUE : (255 * (0xFF - (dv >>> 24))) / (faDivR);
					int faG = 0 == faDivG ? Integer.MAX_VALUE : (255 * (0xFF - (dv >>> 24))) / (faDivG);
					int faB = 0 == faDivB ? Integer.MAX_VALUE : (255 * (0xFF - (dv >>> 24))) / (faDivB);

					if (faA > 0xFF) {
						faA = 0xFF;
					}
					if (faR > 0xFF) {
						faR = 0xFF;
					}
					if (faG > 0xFF) {
						faG = 0xFF;
					}
					if (faB > 0xFF) {
						faB = 0xFF;
					}

					final int fbDiv = (dv >>> 24);
					// fbA is 0 for any nonzero destination alpha and MAX_VALUE for zero, so after
					// the next step it becomes 255 or 0.
					int fbA = 0 == fbDiv ? Integer.MAX_VALUE : (0x0) / (fbDiv);
					int fbR = 0 == fbDiv ? Integer.MAX_VALUE : (255 * (0xFF - ((mv >>> 16) & 0xff))) / (fbDiv);
					int fbG = 0 == fbDiv ? Integer.MAX_VALUE : (255 * (0xFF - ((mv >>> 8) & 0xff))) / (fbDiv);
					int fbB = 0 == fbDiv ? Integer.MAX_VALUE : (255 * (0xFF - ((mv >>> 0) & 0xff))) / (fbDiv);

					// A factor above 255 becomes 0, and any other is inverted: mask red 200 and
					// destination alpha 128 give 255*55/128 = 109, so fbR = 146.
					fbA = fbA > 0xFF ? 0x00 : (0xFF - fbA);
					fbR = fbR > 0xFF ? 0x00 : (0xFF - fbR);
					fbG = fbG > 0xFF ? 0x00 : (0xFF - fbG);
					fbB = fbB > 0xFF ? 0x00 : (0xFF - fbB);

					int da = (255 * faA + (dv >>> 24) * fbA + 127) / 255;
					if (da > 0xFF) {
						da = 0xFF;
					}

					// Red comes from sv's low byte and blue from bits 16-23; the source channel is
					// scaled by its mask channel, weighted by faR, added to the destination
					// channel times fbR, rounded and clamped.
					int dr = ((((sv >>> 0) & 0xFF) * faDivR + 127) / 255 * faR + ((dv >>> 16) & 0xFF) * fbR + 127) / 255;
					if (dr > 0xFF) {
						dr = 0xFF;
					}

					int dg = ((((sv >>> 8) & 0xFF) * faDivG + 127) / 255 * faG + ((dv >>> 8) & 0xFF) * fbG + 127) / 255;
					if (dg > 0xFF) {
						dg = 0xFF;
					}

					int db = ((((sv >>> 16) & 0xFF) * faDivB + 127) / 255 * faB + ((dv >>> 0) & 0xFF) * fbB + 127) / 255;
					if (db > 0xFF) {
						db = 0xFF;
					}

					dstRawStorage[dstix] = da << 24 | dr << 16 | dg << 8 | db;
				}
			}
		}
	}

}
