/*
 * Rewrites an 8-bit alpha destination in place, one byte per pixel, over each box of the clip
 * region, reading a component-alpha mask pixel alongside each destination byte. The new alpha is a
 * rounded blend in 255ths where fa is the destination's own alpha and fb is zero. As a result,
 * every byte comes back with its old value.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

// CA=xRGB
public class ComposeAtop implements IComposer {

	/**
	 * Mask pixels are packed as ints, and the mask's top-left corner lines up with the destination
	 * point (dstX, dstY).
	 */
	private final BufferedImage maskImage;

	public ComposeAtop(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		// Destination surface
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		// Mask image
		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		// The mask width serves as its row stride in the int array.
		int maskStride = maskImage.getWidth(); 

		if (dstClipOnSurface == null) { // No CLIP
			// With no clip, the whole drawable extent becomes a single box, so every pixel is
			// visited.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		for (Box box: dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			for (int y = dy1; y < dy2; y++) {
				// Destination rows are byte-addressed with one byte per pixel, so row y starts at
				// y * dstStride.
				int dstix = (y * dstStride) + dx1;
				// The mask index is shifted by (dstX, dstY): destination (10, 5) with dstX=8 and
				// dstY=4 reads mask row 1, column 2. If a clipped pixel falls outside the mask
				// array, the read throws.
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

				for (int x = dx1; x < dx2; x++) {
					byte dv = dstRawStorage[dstix];
					int mv;
					mv = maskRawStorage[maskix];

					// No src so zero factor
					int fa = dv & 0x0FF;
					int fbA = 0x0;

					// With dv=200 this gives fa=200 and (51000 + 0 + 127)/255 = 200, so the byte
					// keeps its value.
					int da = ((fa * 255) + ((dv & 0x0FF) * fbA) + 127) / 255;

					if (da > 255) {
						da = 255;
					}

					dstRawStorage[dstix] = (byte) da;

					dstix++;
					maskix++;
				}
			}
		}
	}
}
