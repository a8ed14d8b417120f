/*
 * Lays one source alpha over each 32-bit ARGB destination pixel in a clip region. The new alpha is
 * the source alpha plus the destination alpha scaled by 255 minus the source alpha. The colour
 * channels are scaled by that same factor, because the single-byte source supplies no colour. A
 * null clip is replaced by the drawable's extents.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeOver implements IComposer {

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

					int fb = 255 - (sv & 0xff);
					// 0xff times the source alpha, divided by 0xff, yields the source alpha
					// itself; source 128 with destination 100 gives (32640+12700+127)/255 = 178.
					int da = (0xff * (sv & 0xff) + (dv >>> 24) * fb + 0x7f) / 0xff;
					if (da > 0xff) da = 0xff;

					// With fb 127, a channel of 200 becomes 25527/255 = 100.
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
