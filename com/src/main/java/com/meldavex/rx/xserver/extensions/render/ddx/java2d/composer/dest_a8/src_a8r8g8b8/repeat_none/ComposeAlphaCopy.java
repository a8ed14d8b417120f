/*
 * Copies the alpha channel of an ARGB source picture into an 8-bit alpha destination, without
 * regard to what the destination held. compose clamps a negative source origin to zero, moves the
 * destination origin by the same amount, and turns the pair into one source-to-destination offset.
 * Every destination clip box is narrowed to the translated source area, and the top byte of each
 * source pixel is written to the matching destination byte.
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

public class ComposeAlphaCopy implements IComposer {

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
			// Example: srcX -3 with dstX 0 makes curDstX 3, so copying starts at destination
			// column 3 with source column 0.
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
		// The right and bottom source edges are in surface coordinates: a picture 64 wide with a
		// surface translation of 8 ends at x 72.
		int srcX2 = srcPicture.getDrawable().getWidth()+translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight()+translation.y;

		/* Compose */
		int toDestX = curDstX - curSrcX;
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
			// A box that misses the source area ends up with crossed edges, so the loops skip it.
			if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

			/* Compose */
			for(int y = dy1; y < dy2; y++) {
				int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
				int dstix = y*dstStride + dx1;
				for (int x = dx1; x < dx2; x++) {
					int sv = srcRawStorage[srcix];

					// The unsigned shift yields a value from 0 to 255 with no sign bit, so no cap
					// is needed here; for example, 0x80FF0000 gives 128.
					int da = (sv>>>24);
					dstRawStorage[dstix] = (byte)da;

					srcix++;
					dstix++;
				}
			}
		}
	}

}
