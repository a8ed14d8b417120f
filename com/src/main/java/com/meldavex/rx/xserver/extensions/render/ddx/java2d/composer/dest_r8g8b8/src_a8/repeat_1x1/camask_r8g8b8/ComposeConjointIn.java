/*
 * Clears to zero every destination pixel inside the clip region, walking each clip box row by row
 * over the destination's int pixel array. A mask index is kept in step with each destination index
 * and the mask pixel at it is read, so the mask must cover the clip once shifted by dstX and dstY.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointIn implements IComposer {

	private final BufferedImage maskImage;

	public ComposeConjointIn(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface,
			final int srcX, final int srcY, final int dstX, final int dstY) {

		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

		// Get direct access to the drawable pixels.
		//
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		// Get direct access to the mask pixels.
		//
		final int[] maskRawStorage = ((DataBufferInt) this.maskImage.getData().getDataBuffer()).getData();
		// Image width serves as the mask stride, so mask rows must be packed with no padding.
		final int maskStride = this.maskImage.getWidth();

		if (dstClipOnSurface == null) {
			// With no clip, the whole drawable extent is composed.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// Clip is on surface local coordinates.
		//
		for (final Box box : dstClipOnSurface) {

			final int dx1 = box.getX1();
			final int dy1 = box.getY1();
			final int dx2 = box.getX2();
			final int dy2 = box.getY2();

			for (int y = dy1; y < dy2; y++) {
				int dstix = y * dstStride + dx1;
				// Mask position is destination position minus dstX and dstY: with dstY 10, y 12,
				// width 100, dx1 5 and dstX 3, maskix is 2*100+2 = 202.
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

				for (int x = dx1; x < dx2; x++) {
					final int mv = maskRawStorage[maskix];

					dstRawStorage[dstix] = 0;

					dstix++;
					maskix++;
				}
			}
		}
	}
}
