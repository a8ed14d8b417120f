/*
 * Composites a one-bit source, read as a single pixel, onto an 8-bit alpha destination with the
 * conjoint out operator, writing each destination byte in place. compose takes the source bit from
 * the top bit of the first source int. It then walks each box of the clip region row by row, or
 * the drawable's full extents when no clip is given. Each pixel becomes the source alpha times one
 * minus the destination alpha.
 */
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
 * Software rasterizer for the conjoint out operator.
 */
public class ComposeConjointOut implements IComposer {

	private final BufferedImage maskImage;

	public ComposeConjointOut(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// The destination holds one byte per pixel, addressed as y * stride + x.
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		// We get srcTop from the one and only source pixel
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		// The unsigned shift keeps only bit 31, so srcTop is 0 or 1 whatever the other bits hold.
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
					byte dstValue = dstRawStorage[dstIndex];

					int maskValue = maskRawStorage[maskIndex];

					// Compute FA
					int faDivisorAlpha = 255;
					// Multiplying and then dividing by 255 gives the destination alpha back
					// unchanged, so faAlpha stays within 0 to 255 and the next line always yields
					// 255 minus it.
					int faAlpha = 255 * ((dstValue) & 0xff) / faDivisorAlpha;
					faAlpha = faAlpha > 255 ? 0 : 255 - faAlpha;
					// dst = MIN (src * (1 - alpha dst), 1)

					int result = (srcTop * 255 * faAlpha + 127) / 255;

					// With srcTop 1 and alpha 100, the result is (255 * 155 + 127) / 255 = 155.
					// With srcTop 0 it is 127 / 255 = 0, which clears the pixel. The result never
					// exceeds 255, so the byte cast loses nothing.
					dstRawStorage[dstIndex] = (byte) result;

					// Both indices advance together along the row and are recomputed from dx1 at
					// each new row.
					dstIndex++;
					maskIndex++;
				}
			}
		}
	}
}
