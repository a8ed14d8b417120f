/*
 * Places the one repeated source colour atop the destination. Each pixel inside the clip takes the
 * source colour scaled by that pixel's own alpha and keeps that alpha. The old destination colour
 * bytes do not enter the result.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeAtop implements IComposer {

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

					int fa = dv >>> 24; // as Fa == Ad

					int da = fa;
					// This is a rounded multiply by fa over 255; e.g. source red 200 at Ad 128
					// gives (25600 + 127) / 255 = 100, and Ad 0 makes the whole pixel zero. Source
					// byte 0 lands in red and byte 2 in blue, which reverses the destination's
					// byte order.
					int dr = (((sv) & 0xFF) * fa + 0x7F) / 0xFF;
					int dg = (((sv >>> 8) & 0xFF) * fa + 0x7F) / 0xFF;
					int db = (((sv >>> 16) & 0xFF) * fa + 0x7F) / 0xFF;

					// No clamp is needed here. Each product is at most 255 * 255, and (65025 +
					// 127) / 255 is 255.
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

					++dstix;
				}
			}
		}
	}
}
