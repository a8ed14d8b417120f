/*
 * Writes zero into each destination pixel that lies both inside the clip boxes and inside the area
 * covered by the source drawable placed at the destination offset. No source pixel is read; the
 * source supplies only its size and surface translation, which bound the filled area. Each clip
 * box is narrowed to that footprint before its rows are cleared.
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

public class ComposeOut implements IComposer {

	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable dstWinDrawable = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer dstBuffer = dstWinDrawable.getBuffer();

		final int[] pDstPix = (int[]) dstBuffer.getRawStorage();
		final int ndwidth = dstBuffer.getStorageStride();

		Region clipsToSurface;
		// A null clip stands for the whole destination drawable, so a region is built from its
		// extents and the box loop below runs the same way in both cases.
		if (dstClipOnSurface == null) {
			clipsToSurface = RegionFactory.getInstance().
				createRegion(dstPicture.getDrawable().getDrawableExtents());
		} else {
			clipsToSurface = dstClipOnSurface;
		}

		// A negative source origin is moved onto the destination instead: srcX -3 with dstX 10
		// becomes srcX 0 with dstX 13, so clearing starts where the source's first real column
		// lands.
		if (srcX<0) {
			dstX -= srcX; srcX = 0;
		}
		if (srcY<0) {
			dstY -= srcY; srcY = 0;
		}

		Point p = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int _maxX = srcPicture.getDrawable().getWidth() + p.x;
		int _maxY = srcPicture.getDrawable().getHeight() + p.y;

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
			// The far edge is the source size plus its surface translation, shifted by xOff; with
			// width 50, p.x 0 and xOff 13, a box spanning 0 to 100 is cut to 13..63.
			if ( x2 > (_maxX + xOff)) x2 = (_maxX + xOff);
			if ( y2 > (_maxY + yOff)) y2 = (_maxY + yOff);

			// If clamping leaves y1 >= y2 or x1 >= x2, these loops do not run and the box writes
			// nothing.
			for (int lY = y1; lY < y2; ++lY) {
				// Rows are stride entries apart in the raw storage, so the start index uses the
				// buffer stride rather than the drawable width.
				int di = lY*ndwidth + x1;

				for (int i=x1; i<x2; ++i) {
					pDstPix[di] = (0);

					++di;
				}
			}
		}
	}

}
