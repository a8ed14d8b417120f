/*
 * Clears each pixel of an 8-bit alpha destination inside the clip to 0. The clip region is walked
 * box by box and row by row. A destination byte index and an index into the int-packed mask image
 * move together, with the mask's origin placed at the destination offset. Each new alpha is worked
 * out from the existing destination byte.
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

public class ComposeDisjointOutReverse implements IComposer {
	private final BufferedImage maskImage;

	public ComposeDisjointOutReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
			int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		// The cast needs an int-packed mask, and using its width as the stride reads mask rows as
		// packed back to back.
		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		for (Box b : dstClipOnSurface) {
			int dx1 = b.getX1();
			int dy1 = b.getY1();
			int dx2 = b.getX2();
			int dy2 = b.getY2();

			for (int y = dy1; y < dy2; ++y) {
				int dstix = y * dstStride + dx1;
				// The mask origin sits at (dstX, dstY), so with dstX 10 and dx1 12 the row starts
				// at mask column 2.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; ++x) {
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					int fbRaw = /* PictOpDisjointOutReverse */0;

					int fbDiv = (dv & 0xff);
					int fbA;
					// A zero destination alpha skips the division and takes the huge value, which
					// is clamped to 255 below; any other alpha gives 0 / d = 0.
					if (fbDiv == 0) {
						fbA = Integer.MAX_VALUE;
					} else {
						fbA = fbRaw / fbDiv;
					}
					if (fbA > 255) {
						fbA = 255;
					}

					// Traced: d 0 gives (0 + 127) / 255 = 0, and d 200 gives fbA 0, so 127 / 255 =
					// 0; every pixel becomes 0.
					int da = ((dv & 0xff) * fbA + 127) / 255;

					dstRawStorage[dstix] = (byte) da;
					++dstix;
					++maskix;
				}
			}
		}
	}
}
