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
 * Software rasterizer for the conjoint out-reverse operator.
 */
public class ComposeConjointOutReverse implements IComposer {

	/**
	 * Mask image, one int per pixel, with its origin at the destination offset.
	 */
	private final BufferedImage maskImage;

	public ComposeConjointOutReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		final int srcTop = ((int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;

		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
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
					// Signed byte; it is read through 0xff so values above 127 are not negative.
					byte dstValue = dstRawStorage[dstIndex];

					int maskValue = maskRawStorage[maskIndex];

					// Compute FB
					int fbDivisor = (int) dstValue & 0xff;
					// A zero alpha maps to Integer.MAX_VALUE, so it falls into the above-255 case
					// on the next line.
					int fbAlpha = (0 == fbDivisor) ? Integer.MAX_VALUE : (255 * 255 * srcTop) / fbDivisor;
					// With a set source bit 65025 / alpha exceeds 255 below alpha 255 and equals 255 at 255, so Fb is
					// 0. Alpha 128 gives 508, hence 0. Alpha 255 gives 255 - 255 = 0. A clear bit gives Fb 255.
					fbAlpha = fbAlpha > 255 ? 0 : 255 - fbAlpha;

					int result = (((dstValue) & 0xff) * fbAlpha + 127) / 255;

					// With Fb 0 the rounded result is 127 / 255 = 0, so a set source bit clears the
					// pixel; with Fb 255 a clear one keeps it.
					dstRawStorage[dstIndex] = (byte) result;

					dstIndex++;
					maskIndex++;
				}
			}
		}
	}
}
