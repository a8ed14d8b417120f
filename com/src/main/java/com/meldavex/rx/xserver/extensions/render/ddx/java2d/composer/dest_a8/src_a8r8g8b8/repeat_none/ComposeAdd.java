/*
 * Adds the alpha of an ARGB source picture to an 8-bit alpha destination and caps each sum at 255.
 * compose moves a negative source origin to zero, shifts the destination by the same amount, and
 * derives one offset that maps source coordinates to destination coordinates. Each destination
 * clip box is cut down to the source area through that offset, and the remaining pixels are summed
 * row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeAdd implements IComposer {

	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		/* Destination surface data */
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		/* Source surface data */
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		if (dstClipOnSurface == null) dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		int curDstX = dstX;
		int curDstY = dstY;
		int curSrcX = srcX;
		int curSrcY = srcY;
		/* Clamp a negative source origin in X, shifting the destination alike */
		if (srcX < 0) {
			// Example: srcX -5 and dstX 10 give curDstX 15 and curSrcX 0, so the first five
			// destination columns, which lie outside the source, are skipped.
			curDstX -= srcX;
			curSrcX = 0;
		}
		/* Clamp a negative source origin in Y, shifting the destination alike */
		if (srcY < 0) {
			curDstY -= srcY;
			curSrcY = 0;
		}

		/* Source extents on its surface, used to clip the boxes */
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth()+translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight()+translation.y;

		/* Compose */
		int toDestX = curDstX - curSrcX;
		// A destination coordinate equals the source coordinate plus this offset; in the example
		// above the offset is 15 - 0 = 15.
		int toDestY = curDstY - curSrcY;
		for (Box box: dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			/* Clip the box to the source area */
			if (dx1 < curSrcX + toDestX) dx1 = curSrcX + toDestX;
			if (dy1 < curSrcY + toDestY) dy1 = curSrcY + toDestY;
			if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
			// After clipping, a box wholly outside the source has dx1 >= dx2 or dy1 >= dy2, so the
			// loops below do nothing for it.
			if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

			/* Compose */
			for(int y = dy1; y < dy2; y++) {
				// Subtracting the offset turns the destination row and first column back into
				// source coordinates; each stride indexes its own array, ints for the source and
				// bytes for the destination.
				int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
				int dstix = y*dstStride + dx1;
				for (int x = dx1; x < dx2; x++) {
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];

					int da = (sv>>>24) + (dv&0xff);
					// Two full alphas would give 510, so the sum is capped to fit the byte; e.g.
					// 200 + 100 becomes 255.
					if (da > 255) da = 255;
					dstRawStorage[dstix] = (byte)da;

					srcix++;
					dstix++;
				}
			}
		}
	}

}
