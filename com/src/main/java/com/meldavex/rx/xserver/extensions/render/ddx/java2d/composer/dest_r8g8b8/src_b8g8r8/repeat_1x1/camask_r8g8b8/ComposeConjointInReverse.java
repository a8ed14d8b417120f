/*
 * Scales each channel of an integer-packed destination surface by the matching byte of a
 * per-channel mask; the source picture is never read. compose walks every box of the clip region
 * row by row and overwrites each pixel in place. The mask origin is placed at (dstX, dstY) on the
 * surface.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointInReverse implements IComposer {

	private final BufferedImage maskImage;

	public ComposeConjointInReverse(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX,
			final int srcY, final int dstX, final int dstY) {

		// Extract required environment
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		// The mask raster must be int-packed for this cast, and its width serves as the mask row
		// stride.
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

				int dstix = (y * dstStride) + dx1;
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

				for (int x = dx1; x < dx2; x++) {

					final int dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];

					final int fbDiv = 255;
					// 255*m/255 equals m exactly, so fb is the mask byte and the clamp below never
					// changes it.
					int fbR = (255 * ((mv >>> 16) & 0xff) / 255);
					int fbG = (255 * ((mv >>> 8) & 0xff) / 255);
					int fbB = (255 * ((mv) & 0xff) / 255);

					fbR = (fbR > 255) ? 255 : fbR;
					fbG = (fbG > 255) ? 255 : fbG;
					fbB = (fbB > 255) ? 255 : fbB;

					// 127 is added before the separate division by 255 so the result rounds to
					// nearest. The largest sum, 255*255+127 = 65152, still divides to 255, so no
					// clamp is needed. For example, d=100 with m=128 gives 12927/255 = 50.
					int dr = (((dv >>> 16) & 0xff) * fbR) + 127;
					int dg = (((dv >>> 8) & 0xff) * fbG) + 127;
					int db = (((dv) & 0xff) * fbB) + 127;
					dr /= 255;
					dg /= 255;
					db /= 255;
					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

					dstix++;
					maskix++;
				}
			}
		}
	}

}
