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
 * "disjoint_atop"
 * 
 * Fa = (alpha dst >= alpha src)? 1 : (alpha dst)/(alpha src) 
 * Fb = (1 - alpha src >= alpha dst)? 1 : (1 - alpha src)/(alpha dst)
 */
public class ComposeDisjointAtop implements IComposer {

	/**
	 * Mask image, one int per pixel, with its origin at the destination offset.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointAtop(BufferedImage maskImage) {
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

					// The Fb numerator is 1 minus the source alpha, so Fb is 0 for a set source bit
					// and 255 for a clear one.
					int fbValue = 255 - srcTop * 255;

					// Compute FA
					int faDivisorAlpha = 255;
					// Scaling 255 - alpha by 255 / 255 is exact, and the next line's complement
					// turns it back into alpha. Alpha 100 gives 155, then 100.
					int faAlpha = 255 * (255-((dstValue) & 0xff)) / faDivisorAlpha;
					faAlpha = faAlpha > 255 ? 0 : 255 - faAlpha;
							
					// Compute FB
					int fbDivisor = dstValue & 0xff;
					// A zero alpha gives Integer.MAX_VALUE, clamped to 255 below. It multiplies a
					// zero destination, so it adds nothing.
					int fbAlpha = (0 == fbDivisor) ? Integer.MAX_VALUE : (fbValue * 255) / fbDivisor;
					if (fbAlpha > 255) {
						fbAlpha = 255;
					}

					// src = MIN (alpha src * Fa + alpha dst * Fb, 1)

					int result = ((srcTop * 255 * faAlpha) + ((int) (dstValue) & 0xff) * fbAlpha + 127) / 255;
					// The result is the alpha for either srcTop: alpha 100 gives 100. The cap guards
					// the byte cast.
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
