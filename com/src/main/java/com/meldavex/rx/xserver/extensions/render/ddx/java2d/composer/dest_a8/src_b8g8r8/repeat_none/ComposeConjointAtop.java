/*
 * Applies the conjoint Atop operator to a one-byte alpha destination, taking the source as fully
 * opaque so only old destination bytes are read. compose defaults a null clip to the drawable
 * extents, aligns negative source origins and clips each box to the source footprint. For each
 * byte it derives fa and fb from the old value and blends them, and the arithmetic returns the old
 * value unchanged.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeConjointAtop implements IComposer {
	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(
					dstPicture.getDrawable().getDrawableExtents());

		// align src and dst
		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}
		
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth()
				+ translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight()
				+ translation.y;
		
		// precalc
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
		

		for (Box box : dstClipOnSurface) {

			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			if (dx1 < srcX + toDestX)
				dx1 = srcX + toDestX;
			if (dy1 < srcY + toDestY)
				dy1 = srcY + toDestY;

			if (dx2 > srcX2 + toDestX)
				dx2 = srcX2 + toDestX;
			if (dy2 > srcY2 + toDestY)
				dy2 = srcY2 + toDestY;

			for (int y = dy1; y < dy2; y++) {

				int dstix = y*dstStride + dx1;
				

				for (int x = dx1; x < dx2; x++, dstix++) {

					byte dv = dstRawStorage[dstix];
					// 255 * dv / 255 is dv itself, so fa equals the old value.
					int fa = 255 * (dv & 0xff) / 255;
					if (fa > 255)
						fa = 255;

					int fb;
					// A zero old value skips the division by zero and sets fb to
					// Integer.MAX_VALUE, which the next line turns into 0.
					if ((dv & 0xff) == 0)
						fb = Integer.MAX_VALUE;
					else
						fb = (((255 * 255)) / (dv & 0xff));
					// 65025 / dv exceeds 255 for any dv below 255 and equals 255 at dv 255, so fb
					// ends at 0 in every case.
					fb = (fb > 255 ? 0 : 255 - fb);

					// Adding 127 rounds; with dv 100 this is (25500 + 127) / 255 = 100.
					int da = (255 * fa + (dv & 0xff) * fb + 127) / 255;
					if (da > 255)
						da = 255;

					dstRawStorage[dstix] = (byte) da;
				}
			}
		}
	}
}
