package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.Iterator;

/**
 * Software rasterizer for the conjoint in-reverse operator.
 */
public class ComposeConjointInReverse implements IComposer {

	/**
	 * Mask image read as one int per surface pixel, with its origin placed at (dstX, dstY) on the
	 * destination.
	 */
	private final BufferedImage maskImage;

	public ComposeConjointInReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	/**
	 * Updates the one-byte-per-pixel destination inside each clip box. Boxes are half-open, so
	 * column x2 and row y2 are never written.
	 */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		final int srcTop = ((int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;

		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		// The mask index assumes each mask row holds exactly width ints, with no padding.
		int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null) {
			// no updates, create full clip
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// Draw every grid of dest picture
		Iterator<Box> it = dstClipOnSurface.iterator();
		while (it.hasNext()) {
			Box box = it.next();

			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			for (int y = dy1; y < dy2; y++) {

				// From current dst coord
				int dstIndex = (y * dstStride) + (dx1);

				// From current dst coord, but with it's delta to source coord
				int maskIndex = ((y - dstY) * maskStride) + (dx1 - dstX);

				for (int x = dx1; x < dx2; x++) {
					// The byte is signed, so 0xff masking restores 0..255. A stored -56 reads back
					// as 200.
					byte dstValue = dstRawStorage[dstIndex];

					int maskValue = maskRawStorage[maskIndex];

					// Compute FB
					int fbDivisor = (int) dstValue & 0xff;
					// A zero alpha maps to Integer.MAX_VALUE, so the clamp below handles it like
					// any quotient above 255.
					int fbAlpha = (0 == fbDivisor) ? Integer.MAX_VALUE : (255 * 255 * srcTop) / fbDivisor;
					// With a set source bit 65025 / alpha is at least 255 for every alpha from 1 to 255,
					// so Fb ends at 255; a clear source bit gives Fb 0.
					if (fbAlpha > 255) {
						fbAlpha = 255;
					}

					// Adding 127 before dividing by 255 rounds to nearest. With Fb 255, alpha 128
					// gives 32767 / 255 = 128, so the value is kept.
					int result = (((dstValue) & 0xff) * fbAlpha + 127) / 255;

					dstRawStorage[dstIndex] = (byte) result;

					dstIndex++;
					maskIndex++;
				}
			}
		}
	}
}
