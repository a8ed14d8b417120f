/*
 * Sets each pixel of an 8-bit alpha destination inside the clip to 255. The clip region, or the
 * drawable's extents when none is given, is walked box by box and row by row. Destination and mask
 * indices advance together one pixel at a time, and each new alpha is derived from the existing
 * destination byte.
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

public class ComposeDisjointOver implements IComposer {
	private final BufferedImage maskImage;

	public ComposeDisjointOver(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
			int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// Destination storage holds one byte per pixel, so pixel (x, y) is at y * stride + x.
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		// With no clip, the whole drawable is composited.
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

					int fbRaw = /* PictOpDisjointOver */0;

					// dv is a signed byte, so & 0xff restores 0..255 (byte -56 reads as 200); a
					// zero alpha takes the clamped 255 path, and any other gives fbA 0.
					int fbDiv = (dv & 0xff);
					int fbA;
					if (fbDiv == 0) {
						fbA = Integer.MAX_VALUE;
					} else {
						fbA = fbRaw / fbDiv;
					}
					if (fbA > 255) {
						fbA = 255;
					}

					// Traced: d 0 gives (65025 + 0 + 127) / 255 = 255, and d 200 gives (65025 +
					// 127) / 255 = 255, so the result is 255 throughout.
					int da = ((255 * 255) + (dv & 0xff) * fbA + 127) / 255;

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
