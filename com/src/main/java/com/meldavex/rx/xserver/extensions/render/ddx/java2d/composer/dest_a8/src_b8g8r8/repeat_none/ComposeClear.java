/*
 * Clears the destination alpha to zero wherever the clip and the placed source area overlap, for a
 * one-byte-per-pixel destination. compose never reads pixel values: it defaults a null clip to the
 * drawable extents, shifts negative source origins onto the destination, converts the source
 * extent to destination coordinates and zeroes each clipped box row by row.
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

public class ComposeClear implements IComposer {
	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		if(dstClipOnSurface == null)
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
		// toDestX and toDestY map source coordinates to destination ones; with srcX 0 and dstX 13,
		// a source edge of 20 lands at destination column 33.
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
		
				// The index is row times stride plus column, since each pixel is one byte.
				int dstix = y*dstStride + dx1;
				
				for (int x = dx1; x < dx2; x++, dstix++) {
					
					// Only bytes inside the clipped box are written; bytes outside keep their
					// values.
					dstRawStorage[dstix] = 0;					

				}
			}
		}
	}
}
