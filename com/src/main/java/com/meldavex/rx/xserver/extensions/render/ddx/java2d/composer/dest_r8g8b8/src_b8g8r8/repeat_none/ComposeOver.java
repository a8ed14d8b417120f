/*
 * Copies source pixels into the destination over the part of each clip box that the placed source
 * covers. Each source int is read as blue in byte 2, green in byte 1 and red in byte 0, then
 * repacked with red in byte 2 and blue in byte 0. The destination's previous value is overwritten,
 * not blended, and the written top byte is always zero.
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

public class ComposeOver implements IComposer {

	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable dstWinDrawable = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcWinDrawable = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer dstBuffer = dstWinDrawable.getBuffer();
		final int[] pDstPix = (int[]) dstBuffer.getRawStorage();
		final int ndwidth = dstBuffer.getStorageStride();

		// The source has its own buffer and stride, which may differ from the destination's, so
		// source and destination indices are computed separately.
		ISurfaceBuffer srcBuffer = srcWinDrawable.getBuffer();
		final int[] pSrcPix = (int[]) srcBuffer.getRawStorage();
		final int nlwidth = srcBuffer.getStorageStride();

		Region clipsToSurface;
		// A null clip falls back to the destination drawable's extents.
		if (dstClipOnSurface==null) {
			clipsToSurface = RegionFactory.getInstance().
				createRegion(dstPicture.getDrawable().getDrawableExtents());
		} else {
			clipsToSurface = dstClipOnSurface;
		}

		// Negative source coordinates are clipped to 0 and the same amount is added to the
		// destination coordinate, keeping each destination point paired with the same source
		// point.
		if (srcX<0) {
			dstX -= srcX; srcX = 0;
		}
		if (srcY<0) {
			dstY -= srcY; srcY = 0;
		}

		Point p = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int _maxX = srcPicture.getDrawable().getWidth() + p.x;
		int _maxY = srcPicture.getDrawable().getHeight() + p.y;

		// xOff and yOff convert source positions to destination positions; a destination column x
		// reads source column x - xOff.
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
			// The right and bottom limits use the source size plus its surface translation, so no
			// read passes the source's far edge.
			if ( x2 > (_maxX + xOff)) x2 = (_maxX + xOff);
			if ( y2 > (_maxY + yOff)) y2 = (_maxY + yOff);

			for (int lY = y1; lY < y2; ++lY) {
				// Maps the destination row and first column back into the source: lY 20, yOff 5,
				// x1 13, xOff 13 gives source row 15, column 0.
				int si = ((lY - yOff)*nlwidth) + (x1 - xOff);
				int di = lY*ndwidth + x1;

				for (int i=x1; i<x2; ++i) {
					int sv, dr, dg, db;

					sv = pSrcPix[si];

					// Swap red and blue from the b8g8r8 source into the r8g8b8 destination
			        dr = (sv >> 0) & 0xFF;
			        dg = (sv >> 8) & 0xFF;
			        db = (sv >> 16) & 0xFF;
			        // The packed value leaves bits 24 to 31 at zero.
			        pDstPix[di] = (dr << 16) | (dg << 8) | db;

					++si;
					++di;
				}
			}
		}
	}
}
