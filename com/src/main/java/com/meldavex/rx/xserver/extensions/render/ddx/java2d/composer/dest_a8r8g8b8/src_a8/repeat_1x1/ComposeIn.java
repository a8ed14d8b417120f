/*
 * Multiplies a single source alpha by each destination pixel's alpha inside a clip region. It
 * writes the result back as alpha only, clearing the colour channels of the 32-bit ARGB
 * destination in place. A null clip falls back to the drawable's whole extents, and boxes are
 * walked row by row, with the index stepping one int per pixel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeIn implements IComposer {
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

					// The unsigned shift yields a destination alpha of 0..255, with no sign
					// extension for opaque pixels.
					int fa = (dv >>> 24);
					// Rounded product over 255: source 255 and destination 128 give 32767/255 =
					// 128.
					int da = ((sv & 0xff) * fa + 0x7f) / 0xff;
					dstRawStorage[dstix] = (da << 24);
					dstix++;
				}
			}
		}
	}
}
