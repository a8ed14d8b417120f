/*
 * Blends one source alpha value into each 32-bit ARGB destination pixel inside a clip region,
 * rewriting the pixel in place. Each side gets a factor from the other's uncovered share, capped
 * at 255. The new alpha sums both weighted alphas, and the colours are scaled by the destination
 * factor only.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointXor implements IComposer {
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		byte srcRawStorage[] = (byte[]) srcBuffer.getRawStorage();

		// Only byte 0 is read, so every pixel uses the same source alpha; masking with 0xff turns
		// a signed byte such as -1 into 255.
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

					int fa;
					int faDiv = (sv & 0xff);
					if (faDiv == 0) {
						fa = Integer.MAX_VALUE;
					} else {
						// A zero divisor takes the MAX_VALUE path, which is capped to 255 below;
						// source 200 and destination alpha 200 give 255*55/200 = 70.
						fa = 255 * (255 - (dv >>> 24)) / faDiv;
					}
					if (fa > 255) fa = 255;

					int fb;
					int fbDiv = (dv >>> 24);
					if (fbDiv == 0) {
						fb = Integer.MAX_VALUE;
					} else {
						fb = 255 * (255 - (sv & 0xff)) / fbDiv;
					}
					if (fb > 255) fb = 255;

					// Adding 0x7f rounds the division by 255; with both alphas 200 and both
					// factors 70, 28127/255 = 110. Two full terms can reach 510, so the result is
					// clamped.
					int da = ((sv & 0xff) * fa + (dv >>> 24) * fb + 0x7f) / 0xff;
					if (da > 0xff) da = 0xff;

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
