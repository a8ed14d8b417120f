/*
 * Walks each destination pixel inside the clip boxes narrowed to the placed source's footprint,
 * unpacks its red, green and blue bytes and packs them back in the same positions. Colour channels
 * therefore keep their values while the top byte is written as zero. Source pixels are never read;
 * only the source's size and translation bound the area.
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

public class ComposeOverReverse implements IComposer {

	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable dstWinDrawable = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer dstBuffer = dstWinDrawable.getBuffer();
		final int[] pDstPix = (int[]) dstBuffer.getRawStorage();
		final int ndwidth = dstBuffer.getStorageStride();

		Region clipsToSurface;
		// With no clip given, the whole destination drawable's extents are used as the region.
		if (dstClipOnSurface==null) {
			clipsToSurface = RegionFactory.getInstance().
				createRegion(dstPicture.getDrawable().getDrawableExtents());
		} else {
			clipsToSurface = dstClipOnSurface;
		}

		// A negative source origin is shifted onto the destination so the footprint's left and top
		// edges still line up with source column and row 0.
		if (srcX<0) {
			dstX -= srcX; srcX = 0;
		}
		if (srcY<0) {
			dstY -= srcY; srcY = 0;
		}

		// The source's surface translation is added to its width and height to find the far corner
		// of the footprint.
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
			// Limits each box to the footprint; a box wholly outside it becomes empty and skips
			// the loops.
			if ( x2 > (_maxX + xOff)) x2 = (_maxX + xOff);
			if ( y2 > (_maxY + yOff)) y2 = (_maxY + yOff);

			for (int lY = y1; lY < y2; ++lY) {
				int di = lY*ndwidth + x1;

				for (int i=x1; i<x2; ++i) {
					int dv, dr, dg, db;

					// Destination is kept; only its colour channels are rewritten
					dv = pDstPix[di];
			        // Unpacking and repacking use the same shifts: dv 0xFF112233 gives dr 0x11, dg
			        // 0x22, db 0x33 and writes 0x00112233.
			        dr = (dv >> 16) & 0xFF;
			        dg = (dv >> 8) & 0xFF;
			        db = (dv >> 0) & 0xFF;
			        pDstPix[di] = (dr << 16) | (dg << 8) | db;

					++di;
				}
			}
		}
	}
}
