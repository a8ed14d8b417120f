/*
 * Applies conjoint atop with the one repeated source colour over each destination pixel inside the
 * clip. The source counts as opaque, so Fa reduces to the destination alpha and Fb to max(1 -
 * 1/Ad, 0) in 0..255 units. The result is written back in place, with rounding and clamping per
 * channel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointAtop implements IComposer {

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

					// (255 * Ad) / 255 is exactly Ad for 0..255, so the clamp that follows does
					// not trigger.
					int fa = (255 * (dv >>> 24)) / 255;
					if (fa > 255) fa = 255;
					int fb = dv >>> 24;
					// Fb = max(1 - As/Ad, 0), with the source opaque
					fb = (fb != 0 ? ((255 * 255) / fb) : Integer.MAX_VALUE);
					if (fb > 255) fb = 0;
					else fb = 255 - fb;

					// With fb at 0, da works out to (255 * Ad + 127) / 255 = Ad, and each colour
					// is the source byte scaled by Ad and rounded; e.g. source red 200 at Ad 128
					// gives 100. Source byte 0 goes to red and byte 2 goes to blue.
					int da = (255 * fa + fb * (dv >>> 24) + 0x7F) / 255;
					if (da > 255) da = 255;
					int dr = (((sv) & 0xFF) * fa + fb * ((dv >>> 16) & 0xFF) + 0x7F) / 255;
					if (dr > 255) dr = 255;
					int dg = (((sv >>> 8) & 0xFF) * fa + fb * ((dv >>> 8) & 0xFF) + 0x7F) / 255;
					if (dg > 255) dg = 255;
					int db = (((sv >>> 16) & 0xFF) * fa + fb * ((dv) & 0xFF) + 0x7F) / 255;
					if (db > 255) db = 255;

					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

					++dstix;
				}
			}
		}
	}
}
