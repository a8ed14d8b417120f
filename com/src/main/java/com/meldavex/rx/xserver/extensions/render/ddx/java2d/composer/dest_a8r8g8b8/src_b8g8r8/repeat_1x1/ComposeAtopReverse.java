/*
 * Lays the destination atop the one repeated source colour. Inside the clip, each pixel keeps its
 * own colour, adds the source colour weighted by 255 - Ad, and ends fully opaque. The clip falls
 * back to the drawable's extents, and pixels are rewritten in place in the destination int array.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeAtopReverse implements IComposer {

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

					int fa = 255 - (dv >>> 24); // as Fa == 1-Ad

					// fa + Ad is (255 - Ad) + Ad, so da is always 255 and the clamp never fires.
					int da = fa + (dv >>> 24);
					if (da > 255) da = 255;
					// The destination term is multiplied by 255 so that dividing by 255 leaves it
					// whole; e.g. source red 200, Ad 128, Dr 100 gives (25400 + 25500 + 127) / 255
					// = 200. The clamp catches channels larger than the destination alpha. Source
					// byte 0 feeds red and byte 2 feeds blue.
					int dr = (((sv) & 0xFF) * fa + (255 * ((dv >>> 16) & 0xFF)) + 0x7F) / 255;
					if (dr > 255) dr = 255;
					int dg = (((sv >>> 8) & 0xFF) * fa + (255 * ((dv >>> 8) & 0xFF)) + 0x7F) / 255;
					if (dg > 255) dg = 255;
					int db = (((sv >>> 16) & 0xFF) * fa + (255 * ((dv) & 0xFF)) + 0x7F) / 255;
					if (db > 255) db = 255;

					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

					++dstix;
				}
			}
		}
	}
}
