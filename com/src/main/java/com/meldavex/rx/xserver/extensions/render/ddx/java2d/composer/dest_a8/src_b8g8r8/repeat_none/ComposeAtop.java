/*
 * Handles the Atop operator for a one-byte alpha destination, with the source taken as fully
 * opaque. compose resolves the destination bytes, defaults a null clip to the drawable extents,
 * aligns negative source origins, and clips each box to the source footprint before visiting its
 * bytes. Each byte is read and written back as the same value, so the destination alpha stays as
 * it was.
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

public class ComposeAtop implements IComposer {
	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		
		// Without a clip the whole drawable extent is used, still cut to the source area below.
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
			// If the clipped box is empty, with y1 >= y2 or x1 >= x2, the loops do nothing.
			if (dy2 > srcY2 + toDestY)
				dy2 = srcY2 + toDestY;

			for (int y = dy1; y < dy2; y++) {

				int dstix = y*dstStride + dx1;

				for (int x = dx1; x < dx2; x++, dstix++) {

					byte dv = dstRawStorage[dstix];
					// Atop keeps the destination alpha: for an old value of 90, fa and da are both
					// 90.
					int fa = dv & 0xff;

					int da = fa;
					dstRawStorage[dstix] = (byte) da;
				}
			}
		}
	}
}
