/*
 * Rewrites each destination pixel inside the clip, or inside the whole drawable when no clip is
 * given, from the single source bit. Alpha is kept where the bit is set and becomes 0 where it is
 * clear, and red, green and blue are always cleared.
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

public class ComposeDisjointIn implements IComposer {

	private final BufferedImage maskImage;

	public ComposeDisjointIn (final BufferedImage maskImage) {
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
		// The unsigned shift gives the first source pixel's top bit as 0 or 1, and that value is
		// used for every pixel.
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
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);

				for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
					// Compute dst value:
					final int dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];

					int faDivA = 0xFF;
					int faA = (0xFF * (0xFF - (dv >>> 24))) / 0xFF;
					// faA starts as 0xFF minus alpha a and is never above 0xFF, so this step turns
					// it back into a. da is then (sv*0xFF*a + 127) / 0xFF, which is a or 0. For a
					// = 200 and sv 1 that is (51000 + 127) / 255 = 200.
					faA = (faA > 0xFF) ? 0 : (0xFF - faA);
					int da = ((sv * 0xFF * faA) + 127) / 0xFF;

					// Only the alpha byte is set, so the color bytes of every visited pixel become
					// 0.
					dstRawStorage[dstix] = (da << 24);
				}
			}
		}
	}
}
