/*
 * Writes 255 - d into each pixel of an 8-bit alpha destination within the clip, which inverts its
 * alpha. The clip region, defaulting to the drawable extents, is walked box by box and row by row.
 * Destination and mask indices step together across each row.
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

public class ComposeXor implements IComposer {
	private final BufferedImage maskImage;

	public ComposeXor(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
			int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		// The mask must be int-packed, and its width is used as the stride between mask rows.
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
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; ++x) {
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					// dv is a signed byte, so & 0xff restores 0..255 before inverting; byte -56
					// reads as 200 and gives fa 55.
					int fa = 255 - (dv & 0xff);
					int fbA = 0;

					// Traced: fa 55 gives (14025 + 0 + 127) / 255 = 55, because + 127 rounds to
					// nearest and fbA 0 drops the destination term.
					int da = ((255 * fa) + (dv & 0xff) * fbA + 127) / 255;

					if (da > 255) {
						da = 255;
					}

					dstRawStorage[dstix] = (byte) da;
					++dstix;
					++maskix;
				}
			}
		}
	}
}
