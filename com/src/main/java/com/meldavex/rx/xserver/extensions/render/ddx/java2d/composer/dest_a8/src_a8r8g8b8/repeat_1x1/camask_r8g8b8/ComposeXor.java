/*
 * Applies the Render xor operator to an 8-bit alpha destination, with the first pixel of a 32-bit
 * ARGB source standing for the whole source. compose visits each box of the destination clip row
 * by row. It replaces every destination alpha with source alpha times (1 - destination alpha) plus
 * destination alpha times (1 - source alpha), rounded to the nearest step of 1/255.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeXor implements IComposer {

	private final BufferedImage maskImage;

	public ComposeXor(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		/* Destination surface data */
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		/* Source surface data */
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		// Read once, outside the loops, because every destination pixel blends against this same
		// source value.
		int sv = srcRawStorage[0];

		/* Source mask image data */
		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		// A null clip means the whole drawable extents are composed.
		if (dstClipOnSurface == null) dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		/* Compose */
		for (Box box: dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			for(int y = dy1; y < dy2; y++) {
				int dstix = y*dstStride + dx1;
				int maskix = (y-dstY) * maskStride + (dx1-dstX);
				for (int x = dx1; x < dx2; x++) {
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					// The source's weight is the room left in the destination, which is 0 when the
					// destination is fully opaque.
					int fa = 255 - (dv&0xff);
					// fbA is one minus the source alpha. Example:
					// source alpha 255, destination 55: fa is 200, and (255*200 + 127) / 255 =
					// 200.
					int fbA = 255 - (sv>>>24);
					int da = ((sv>>>24) * fa +
							(dv&0xff) * fbA +
								127) / 255;
					// Example: source 100 over destination 200 gives (100*55 + 200*155 + 127) /
					// 255 = 143.
					if (da > 255) da = 255;
					dstRawStorage[dstix] = (byte)da;

					dstix++;
					maskix++;
				}
			}
		}
	}

}
