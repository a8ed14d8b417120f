/*
 * Combines each source pixel with the destination pixel under it, over the clip boxes narrowed to
 * the placed source's footprint. Per channel, the source byte is scaled by fa and added to the
 * destination byte scaled by 255, then divided by 255 with rounding and clamped to 255. Source
 * byte 0 feeds destination red and source byte 2 feeds destination blue, matching the b8g8r8 to
 * r8g8b8 order.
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

public class ComposeSaturate implements IComposer {

	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

		IDDXDrawable dstWinDrawable = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcWinDrawable = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer dstBuffer = dstWinDrawable.getBuffer();
		final int[] pDstPix = (int[]) dstBuffer.getRawStorage();
		final int ndwidth = dstBuffer.getStorageStride();

		// Source pixels are read from their own storage with their own stride.
		ISurfaceBuffer srcBuffer = srcWinDrawable.getBuffer();
		final int[] pSrcPix = (int[]) srcBuffer.getRawStorage();
		final int nlwidth = srcBuffer.getStorageStride();

		Region clipsToSurface;
		// A null clip means the whole destination drawable.
		if (dstClipOnSurface==null) {
			clipsToSurface = RegionFactory.getInstance().
				createRegion(dstPicture.getDrawable().getDrawableExtents());
		} else {
			clipsToSurface = dstClipOnSurface;
		}

		// Negative source coordinates become 0, with the difference moved to the destination
		// coordinate so the pixel pairing is unchanged.
		if (srcX<0) {
			dstX -= srcX; srcX = 0;
		}
		if (srcY<0) {
			dstY -= srcY; srcY = 0;
		}

		// The footprint's far corner is the source size plus its surface translation.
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
			if ( x2 > (_maxX + xOff)) x2 = (_maxX + xOff);
			if ( y2 > (_maxY + yOff)) y2 = (_maxY + yOff);

			for (int lY = y1; lY < y2; ++lY) {
				// The source index is the destination position minus the offsets, using the source
				// stride for rows.
				int si = ((lY - yOff)*nlwidth) + (x1 - xOff);
				int di = lY*ndwidth + x1;

				for (int i=x1; i<x2; ++i) {
					int sv, dv, dr, dg, db;
					int fa, faDiv;
					sv = pSrcPix[si];
					dv = pDstPix[di];
					faDiv = 255;
			        // fa is assigned 0 and that value can never be above 255, so each channel's
			        // source term below is 0.
			        if ((fa = 0) > 255) {
			            fa = 255;
			        }
			        // With fa 0 this is (255*d + 127)/255; for destination red 200 that is
			        // 51127/255 = 200, so each channel comes out equal to the destination byte.
			        dr = ((((sv >> 0) & 0xFF) * fa) + (255 * ((dv >> 16) & 0xFF)) + 127) / 255;
			        // The clamp keeps each channel within one byte before it is shifted into
			        // place.
			        if (dr > 255) {
			            dr = 255;
			        }
			        dg = ((((sv >> 8) & 0xFF) * fa) + (255 * ((dv >> 8) & 0xFF)) + 127) / 255;
			        if (dg > 255) {
			            dg = 255;
			        }
			        db = ((((sv >> 16) & 0xFF) * fa) + (255 * (dv & 0xFF)) + 127) / 255;
			        if (db > 255) {
			            db = 255;
			        }
			        // Packs red, green and blue into the low three bytes, leaving the top byte
			        // zero.
			        pDstPix[di] = (dr << 16) | (dg << 8) | db;

					++si;
					++di;
				}
			}
		}
	}

}
