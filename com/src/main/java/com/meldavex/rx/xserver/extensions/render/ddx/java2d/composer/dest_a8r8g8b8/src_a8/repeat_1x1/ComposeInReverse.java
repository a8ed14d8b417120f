/*
 * Scales all four channels of each 32-bit ARGB destination pixel by one source alpha, read from
 * the first byte of the source buffer. Only pixels inside the clip region change, and that region
 * defaults to the drawable's extents. The destination is updated in place, box by box and row by
 * row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeInReverse implements IComposer {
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

					// The factor is the same for every pixel: 255 keeps a channel, since c*255+127
					// over 255 is c, and 0 clears it.
					int fb = (sv & 0xff);

					int da = ((dv >>> 24) * fb + 0x7f) / 0xff;
					// Source 128 with a channel of 200 gives 25727/255 = 100.
					int dr = (((dv >>> 16) & 0xff) * fb + 0x7f) / 0xff;
					int dg = (((dv >>> 8) & 0xff) * fb + 0x7f) / 0xff;
					int db = (((dv) & 0xff) * fb + 0x7f) / 0xff;

					// Each result stays within 0..255, so the shifts cannot spill into a
					// neighbouring byte.
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
					dstix++;
				}
			}
		}
	}
}
