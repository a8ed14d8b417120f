/*
 * Composites a one-bit source, of which only the first pixel is read, through a per-channel mask
 * onto a 32-bit ARGB destination in place, visiting every pixel of each clip box row by row. Only
 * alpha changes: it becomes 0xFF where the source bit is set and stays as read where it is clear.
 */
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

public class ComposeConjointOverReverse implements IComposer {

	private final BufferedImage maskImage;

	public ComposeConjointOverReverse (final BufferedImage maskImage) {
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
		// The unsigned shift yields the top bit of the first source word as 0 or 1; a signed shift
		// would give -1 and upset the sums below.
		final int sv = srcRawStorage[0] >>> 31;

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
				int dstix = y * dstStride + dx1;
				// The mask's origin sits at (dstX, dstY) in destination space, so each clip box
				// must lie within the mask or the index leaves the array.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);

				for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
					// Compute dst value:
					final int dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];

					int faDivA = 0xFF;
					int faDivR = mv & 0xff;
					int faDivG = (mv >>> 8) & 0xff;
					int faDivB = (mv >>> 16) & 0xff;
					int faA = (0xFF * (dv >>> 24)) / 0xFF;
					int faR = (faDivR == 0) ? Integer.MAX_VALUE : (0xFF * (dv >>> 24)) / faDivR;
					int faG = (faDivG == 0) ? Integer.MAX_VALUE : (0xFF * (dv >>> 24)) / faDivG;
					int faB = (faDivB == 0) ? Integer.MAX_VALUE : (0xFF * (dv >>> 24)) / faDivB;
					faA = (faA > 0xFF) ? 0 : (0xFF - faA);
					faR = (faR > 0xFF) ? 0 : (0xFF - faR);
					faG = (faG > 0xFF) ? 0 : (0xFF - faG);
					faB = (faB > 0xFF) ? 0 : (0xFF - faB);

					// faA is 0xFF minus destination alpha a, so with sv 1 the sum is 0xFF*0xFF +
					// 127 and da is 0xFF; with sv 0 it is (0xFF*a + 127) / 0xFF, which is a. For a
					// = 100, sv 1 gives 65152 / 255 = 255 and sv 0 gives 25627 / 255 = 100.
					int da = ((sv * 0xFF * faA) + ((0xFF * (dv >>> 24)) + 127)) / 0xFF;
					if (da > 0xFF) {
						da = 0xFF;
					}

					int dr = (dv >>> 16) & 0xFF;
					int dg = (dv >>> 8) & 0xFF;
					int db = dv & 0xFF;

					dstRawStorage[dstix] = ((da << 24) | (dr << 16) | (dg << 8) | db);
				}
			}
		}
	}

}
