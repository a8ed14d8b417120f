/*
 * Writes one source colour, masked per channel, into an ARGB int destination buffer inside the
 * clip, keeping the destination's alpha and discarding its colour. Each colour factor comes from
 * the destination's free alpha divided by the mask channel, is inverted, and then scales the
 * masked source.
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

public class ComposeDisjointIn implements IComposer {
	private final BufferedImage maskImage;
	public ComposeDisjointIn(final BufferedImage maskImage) {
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
		// The source is a single pixel; element 0 supplies every destination pixel.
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
				// The mask is indexed from (dstX, dstY), and its stride is its width, so clip
				// boxes must fall inside it.
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
					final int dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];

					final int faDivA = 0xff;
					final int faDivR = (mv >>> 16) & 0xff;
					final int faDivG = (mv >>> 8) & 0xff;
					final int faDivB = (mv >>> 0) & 0xff;
					// A zero mask channel takes MAX_VALUE so that the next step turns it into 0.
					int faA = (255 * (0xFF - (dv >>> 24))) / (faDivA);
					int faR = 0 == faDivR ? Integer.MAX_VALUE : (255 * (0xFF - (dv >>> 24))) / (faDivR);
					int faG = 0 == faDivG ? Integer.MAX_VALUE : (255 * (0xFF - (dv >>> 24))) / (faDivG);
					int faB = 0 == faDivB ? Integer.MAX_VALUE : (255 * (0xFF - (dv >>> 24))) / (faDivB);

					// Any factor above 255 becomes 0, and any other is inverted. With destination
					// alpha 128 and mask red 200: 255*127/200 = 161, so faR = 94. faA always ends
					// up equal to the destination alpha.
					faA = faA > 0xFF ? 0x00 : (0xFF - faA);
					faR = faR > 0xFF ? 0x00 : (0xFF - faR);
					faG = faG > 0xFF ? 0x00 : (0xFF - faG);
					faB = faB > 0xFF ? 0x00 : (0xFF - faB);

					// The output alpha is faA, which equals the destination's alpha.
					int da = faA;

					// Red comes from sv's low byte and blue from bits 16-23, each scaled by its mask
					// channel. Adding 127 rounds the division by 255.
					int dr = ((((sv >>> 0) & 0xFF) * faDivR + 127) / 255 * faR + 127) / 255;

					// Worked example: source red 255 and mask red 200 give (51000+127)/255 = 200,
					// then (200*94+127)/255 = 74.
					int dg = ((((sv >>> 8) & 0xFF) * faDivG + 127) / 255 * faG + 127) / 255;

					int db = ((((sv >>> 16) & 0xFF) * faDivB + 127) / 255 * faB + 127) / 255;

					// The destination's old colour bytes do not reach the stored value.
					dstRawStorage[dstix] = da << 24 | dr << 16 | dg << 8 | db;
				}
			}
		}
	}

}
