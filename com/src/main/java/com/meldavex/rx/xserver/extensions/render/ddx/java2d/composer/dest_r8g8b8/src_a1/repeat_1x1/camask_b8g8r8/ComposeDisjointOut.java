/*
 * Sets every destination pixel inside the clip to zero, clearing both the colour and the top byte,
 * and never reads the source picture. The destination and mask indices still advance together for
 * each pixel, so each clip box must fit within the mask placed at (dstX, dstY).
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointOut implements IComposer {
	private final BufferedImage maskImage;

	public ComposeDisjointOut(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX,
			final int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		
		int[] maskRawStorage = ((DataBufferInt) maskImage.getData()
				.getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		// A null clip means the whole drawable extent.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance()
					.createRegion(
							dstPicture.getDrawable()
									.getDrawableExtents());
		}

		for (Box box : dstClipOnSurface) {

			final int dx1 = box.getX1();
			final int dy1 = box.getY1();
			final int dx2 = box.getX2();
			final int dy2 = box.getY2();

			for (int y = dy1; y < dy2; y++) {

				// dstStride is the row length in ints of the surface storage, so this index is the
				// box's first pixel on row y.
				int dstix = y * dstStride + dx1;
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);

				for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
					int mv = maskRawStorage[maskix];

					// Zero is written whatever the mask value is.
					dstRawStorage[dstix] = 0x00;
					
				}
			}
		}
	}

}
