/*
 * Sets each pixel of an 8-bit alpha destination within the clip to 255 by adding the remaining
 * headroom, 255 - d, back onto d. The clip boxes, or the drawable's extents when no clip is given,
 * are walked row by row. Destination and mask indices advance together.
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

public class ComposeSaturate implements IComposer {
	private final BufferedImage maskImage;

	public ComposeSaturate(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
			int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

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
				// Mask rows start at column dx1 - dstX, so the mask's origin lines up with (dstX,
				// dstY).
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; ++x) {
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					int faRaw = /* PictOpSaturate */255;
					int faDivA = (255);
					int faA;
					if (faDivA == 0) {
						faA = Integer.MAX_VALUE;
					} else {
						// faRaw and faDivA are both 255, so faA = 255 - d: d 200 gives 55.
						faA = faRaw * ((255 - (dv & 0xff))) / faDivA;
					}

					if (faA > 255) {
						faA = 255;
					}

					// Traced: d 200 gives 55 + 200 = 255, and d 0 gives 255 + 0 = 255; the clamp
					// keeps any sum within a byte.
					int da = faA + (dv & 0xff);

					if (da > 255) {
						da = 255;
					}

					// The cast keeps the low 8 bits, so 255 is stored as byte -1.
					dstRawStorage[dstix] = (byte) da;
					++dstix;
					++maskix;
				}
			}
		}
	}
}
