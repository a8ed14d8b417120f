/*
 * Scales each destination pixel of an ARGB int buffer inside the clip by factors from a
 * per-channel mask, reading no source pixels. Each colour factor is the inverted mask channel
 * divided by destination alpha, clamped to 255. The output alpha always ends up 0.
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

public class ComposeDisjointOutReverse implements IComposer {
	private final BufferedImage maskImage;
	public ComposeDisjointOutReverse(final BufferedImage maskImage) {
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
				// The mask is indexed from (dstX, dstY) with its width as stride, and clip boxes
				// must fit inside it.
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
					final int dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];

					final int fbDiv = (dv >>> 24);
					// fbA is 0 for any nonzero destination alpha and MAX_VALUE, clamped to 255,
					// for zero alpha.
					int fbA = 0 == fbDiv ? Integer.MAX_VALUE : (0x0) / (fbDiv);
					// Destination alpha 128 and mask red 200 give 255*55/128 = 109. A mask channel
					// of 255 gives 0, and zero destination alpha gives 255.
					int fbR = 0 == fbDiv ? Integer.MAX_VALUE : (255 * (0xFF - ((mv >>> 16) & 0xff))) / (fbDiv);
					int fbG = 0 == fbDiv ? Integer.MAX_VALUE : (255 * (0xFF - ((mv >>> 8) & 0xff))) / (fbDiv);
					int fbB = 0 == fbDiv ? Integer.MAX_VALUE : (255 * (0xFF - ((mv >>> 0) & 0xff))) / (fbDiv);

					if (fbA > 0xFF) {
						fbA = 0xFF;
					}
					if (fbR > 0xFF) {
						fbR = 0xFF;
					}
					if (fbG > 0xFF) {
						fbG = 0xFF;
					}
					if (fbB > 0xFF) {
						fbB = 0xFF;
					}

					// In both cases one operand is 0, so da is (0+127)/255 = 0.
					int da = ((dv >>> 24) * fbA + 127) / 255;

					// Each destination channel is scaled by its factor and rounded; red 255 with
					// fbR 109 gives (27795+127)/255 = 109.
					int dr = (((dv >>> 16) & 0xFF) * fbR + 127) / 255;

					int dg = (((dv >>> 8) & 0xFF) * fbG + 127) / 255;

					int db = (((dv >>> 0) & 0xFF) * fbB + 127) / 255;

					dstRawStorage[dstix] = da << 24 | dr << 16 | dg << 8 | db;
				}
			}
		}
	}

}
