/*
 * Scales each destination pixel inside the clip by factors derived from an ARGB int buffer and a
 * per-channel mask, reading no source pixels. Each colour factor is the inverted mask channel
 * divided by destination alpha, then inverted again. The alpha factor is 255 for opaque-or-partial
 * pixels and 0 where the destination alpha is zero.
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

public class ComposeDisjointInReverse implements IComposer {
	private final BufferedImage maskImage;
	public ComposeDisjointInReverse(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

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
				// The mask starts at (dstX, dstY) with its width as stride, and every clip box
				// must lie inside it.
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
					final int dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];

					final int fbDiv = (dv >>> 24);
					// When destination alpha is zero, every factor becomes MAX_VALUE and then 0,
					// so the pixel is cleared to 0.
					int fbA = 0 == fbDiv ? Integer.MAX_VALUE : (0x0) / (fbDiv);
					int fbR = 0 == fbDiv ? Integer.MAX_VALUE : (255 * (0xFF - ((mv >>> 16) & 0xff))) / (fbDiv);
					int fbG = 0 == fbDiv ? Integer.MAX_VALUE : (255 * (0xFF - ((mv >>> 8) & 0xff))) / (fbDiv);
					int fbB = 0 == fbDiv ? Integer.MAX_VALUE : (255 * (0xFF - ((mv >>> 0) & 0xff))) / (fbDiv);

					// Any factor above 255 becomes 0, and any other is inverted. With destination
					// alpha 255 and mask red 200, 255*55/255 = 55, so fbR = 200.
					fbA = fbA > 0xFF ? 0x00 : (0xFF - fbA);
					fbR = fbR > 0xFF ? 0x00 : (0xFF - fbR);
					fbG = fbG > 0xFF ? 0x00 : (0xFF - fbG);
					fbB = fbB > 0xFF ? 0x00 : (0xFF - fbB);

					// For any nonzero destination alpha, fbA is 255, so alpha comes out unchanged.
					int da = ((dv >>> 24) * fbA + 127) / 255;

					// Each destination channel is scaled by its factor with rounding. Red 255 with
					// fbR 200 gives (51000+127)/255 = 200.
					int dr = (((dv >>> 16) & 0xFF) * fbR + 127) / 255;

					int dg = (((dv >>> 8) & 0xFF) * fbG + 127) / 255;

					int db = (((dv >>> 0) & 0xFF) * fbB + 127) / 255;

					dstRawStorage[dstix] = da << 24 | dr << 16 | dg << 8 | db;
				}
			}
		}
	}

}
