/*
 * Scales every channel of each 32-bit ARGB destination pixel in the clip region by 255 minus one
 * source alpha, taken from the first byte of the source buffer. The clip defaults to the
 * drawable's extents. The int array is rewritten in place with one index per pixel, reset at each
 * row from the stride.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeOutReverse implements IComposer {
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		byte srcRawStorage[] = (byte[]) srcBuffer.getRawStorage();

		byte sv = srcRawStorage[0];

		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			for (int y = dy1 ; y < dy2 ; y++) {
				int dstix = y * dstStride + dx1;

				for (int x = dx1 ; x < dx2 ; x++) {
					int dv = dstRawStorage[dstix];
					
					// Source 255 makes fb 0 and clears pixels to transparent black; source 0
					// leaves them as they were.
					int fb = 255 - (sv & 0xff);

					int da = (((dv >>> 24)) * fb + 0x7f) / 0xff;
					// Source 64 gives fb 191, so a channel of 100 becomes 19227/255 = 75.
					int dr = (((dv >>> 16) & 0xff) * fb + 0x7f) / 0xff;
					int dg = (((dv >>> 8) & 0xff) * fb + 0x7f) / 0xff;
					int db = (((dv) & 0xff) * fb + 0x7f) / 0xff;

					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
					dstix++;
				}
			}
		}
	}
}
