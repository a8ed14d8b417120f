/*
 * Replaces each destination pixel inside the clip boxes, narrowed to the placed source's
 * footprint, with the matching source pixel. The source int holds blue in byte 2 and red in byte
 * 0, so those two bytes trade places while green stays in byte 1. The top byte of the result is
 * zero, and the destination's old value is never read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeSrc implements IComposer {

	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable dstWinDrawable = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcWinDrawable = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer dstBuffer = dstWinDrawable.getBuffer();
		final int[] pDstPix = (int[]) dstBuffer.getRawStorage();
		final int ndwidth = dstBuffer.getStorageStride();

		// The source buffer's stride is kept apart from the destination's because each indexes its
		// own storage.
		ISurfaceBuffer srcBuffer = srcWinDrawable.getBuffer();
		final int[] pSrcPix = (int[]) srcBuffer.getRawStorage();
		final int nlwidth = srcBuffer.getStorageStride();

		Region clipsToSurface;
		// When no clip region is passed, one is made from the destination drawable's extents.
		if (dstClipOnSurface==null) {
			clipsToSurface = RegionFactory.getInstance().
				createRegion(dstPicture.getDrawable().getDrawableExtents());
		} else {
			clipsToSurface = dstClipOnSurface;
		}

		// A negative srcX or srcY is cut to 0 and the destination moved by the same amount: srcX
		// -2, dstX 5 becomes srcX 0, dstX 7.
		if (srcX<0) {
			dstX -= srcX; srcX = 0;
		}
		if (srcY<0) {
			dstY -= srcY; srcY = 0;
		}

		// Source width and height plus its surface translation give the footprint's far edges.
		Point p = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int _maxX = srcPicture.getDrawable().getWidth() + p.x;
		int _maxY = srcPicture.getDrawable().getHeight() + p.y;

		// A destination pixel at (x, y) copies from source (x - xOff, y - yOff).
		int xOff = dstX - srcX;
		int yOff = dstY - srcY;

		for (Box b: clipsToSurface) {
			int x1 = b.getX1();
			int y1 = b.getY1();
			int x2 = b.getX2();
			int y2 = b.getY2();

			// Do not pad beyond r/b corner of source drawable
			if ( x1 < (srcX + xOff)) x1 = (srcX + xOff);
			if ( y1 < (srcY + yOff)) y1 = (srcY + yOff);
			if ( x2 > (_maxX + xOff)) x2 = (_maxX + xOff);
			// After the four clamps the box lies within the footprint, or is empty so the loops
			// skip it.
			if ( y2 > (_maxY + yOff)) y2 = (_maxY + yOff);

			for (int lY = y1; lY < y2; ++lY) {
				// With lY 30, yOff 10, x1 7 and xOff 7, reading starts at source row 20, column 0.
				int si = ((lY - yOff)*nlwidth) + (x1 - xOff);
				int di = lY*ndwidth + x1;

				for (int i=x1; i<x2; ++i) {
					int sv = pSrcPix[si];
					// Swap red and blue from the b8g8r8 source into the r8g8b8 destination
					pDstPix[di] = (((sv >> 0) & 0xFF) << 16) |
								   (((sv >> 8) & 0xFF) << 8) |
								   (((sv >>16) & 0xFF) << 0);
					// Both indices advance one int per column, so a row is copied left to right in
					// step.
					++si;
					++di;
				}
			}
		}

	}
}
