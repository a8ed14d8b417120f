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
 * Software rasterizer for the following equations:
 * 
 * "conjoint_over_reverse"
 * 
 * Fa = (alpha dst > alpha src)? 0 : 1 - (alpha dst)/(alpha src) 
 * Fb = 1
 */
public class ComposeConjointOverReverse implements IComposer {

	/**
	 * Mask image, one int per pixel, with its origin at the destination offset.
	 */
	private final BufferedImage maskImage;

	public ComposeConjointOverReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		// We get srcTop from the one and only source pixel
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		// Only the single repeated source pixel is read. The unsigned shift turns its top bit into
		// 0 or 1.
		final int srcTop = srcRawStorage[0] >>> 31;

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

					// Compute FA
					int faDivisorAlpha = 255;
					// 255 * alpha / 255 is exactly alpha, so after the next line Fa is 255 -
					// alpha.
					int faAlpha = 255 * ((dstValue) & 0xff) / faDivisorAlpha;
					faAlpha = faAlpha > 255 ? 0 : 255 - faAlpha;

					// src = MIN (alpha src * Fa + alpha dst * Fb, 1)

					int result = ((srcTop * 255 * faAlpha) + (255 * ((int) (dstValue) & 0xff)) + 127) / 255;
					// The result is srcTop * (255 - alpha) + alpha. Alpha 100 gives 155 + 100 =
					// 255 with srcTop 1, and 100 with srcTop 0. The cap keeps the byte cast from
					// wrapping.
					if (result > 255) {
						result = 255;
					}

					// Combine source and resized fb to fit dest
					dstRawStorage[dstIndex] = (byte) result;

					dstIndex++;
					maskIndex++;
				}
			}
		}
	}
}
