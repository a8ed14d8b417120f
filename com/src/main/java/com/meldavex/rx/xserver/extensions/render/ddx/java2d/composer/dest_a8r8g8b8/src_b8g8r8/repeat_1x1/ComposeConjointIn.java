/*
 * Applies conjoint in with the one repeated source colour. Each destination pixel inside the clip
 * becomes the source colour scaled by that pixel's own alpha, and keeps the alpha. The old
 * destination colour bytes do not enter the result. The clip defaults to the drawable's extents.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointIn implements IComposer {

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		int sv = srcRawStorage[0]; // The single source pixel, repeated over the whole destination.

		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			for (int y = dy1; y < dy2; ++y) {
				int dstix = y * dstStride + dx1;

				for (int x = dx1; x < dx2; ++x) {
					int dv = dstRawStorage[dstix];

					// (255 * Ad) / 255 equals Ad for any alpha byte, so fa is Ad and the clamp
					// after it does not fire.
					int fa = (255 * (dv >>> 24)) / 255;
					if (fa > 255) fa = 255;

					int da = fa;
					// This is a rounded scale; e.g. source red 200 at Ad 128 gives (25600 + 127) /
					// 255 = 100, and Ad 0 makes the pixel all zero. The maximum, (65025 + 127) /
					// 255, is 255, so no clamp is needed. Source byte 0 feeds red and byte 2 feeds
					// blue.
					int dr = (((sv) & 0xFF) * fa + 0x7F) / 255;
					int dg = (((sv >>> 8) & 0xFF) * fa + 0x7F) / 255;
					int db = (((sv >>> 16) & 0xFF) * fa + 0x7F) / 255;

					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

					++dstix;
				}
			}
		}
	}
}
