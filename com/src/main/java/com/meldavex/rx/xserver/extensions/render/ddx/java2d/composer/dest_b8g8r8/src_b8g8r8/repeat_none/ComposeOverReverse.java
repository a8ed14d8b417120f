/*
 * Rewrites each destination pixel in the trimmed clip area with its own three colour channels and
 * a cleared top byte, for 24-bit blue-green-red surfaces with no repeat. Source pixels are never
 * read. The source's width, height and surface translation, together with the adjusted origins,
 * only decide which destination pixels are visited. Each clip box is trimmed, then its rows are
 * walked in the destination's raw int array.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

/**
 * Handle drawing for <code>PictOpOverReverse</code>
 * 
 */
public class ComposeOverReverse implements IComposer {

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,  int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable dstDrawable = dstPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer dstSurface = dstDrawable.getBuffer();
		int[] rawBuffer = (int[])dstSurface.getRawStorage();
		int stride = dstSurface.getStorageStride();
		
		
		// A missing clip is taken as the full drawable extent of the destination.
		if (null == dstClipOnSurface) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// Negative source origins shift the destination origin by the same amount before the area
		// is computed, so the visited area matches the source placement.
		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

		Point srcOffset = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcBoundX = srcPicture.getDrawable().getWidth() + srcOffset.x;
		int srcBoundY = srcPicture.getDrawable().getHeight() + srcOffset.y;
		
		// The box trims below use this translation. srcX plus the translation is dstX, and
		// srcBoundX plus the translation is the source's right edge in destination space.
		int destTranslationX = dstX - srcX;
		int destTranslationY = dstY - srcY;

		for (Box box : dstClipOnSurface) {
			int x1 = box.getX1();
			int y1 = box.getY1();
			int x2 = box.getX2();
			int y2 = box.getY2();
			int db, dg, dr,d;
			
			if (x1 < srcX + destTranslationX) {
				x1 = srcX + destTranslationX;
			}
			
			if (y1 < srcY + destTranslationY) {
				y1 = srcY + destTranslationY;
			}
			
			if (x2 > srcBoundX + destTranslationX) {
				x2 = srcBoundX + destTranslationX;
			}
			
			if (y2 > srcBoundY + destTranslationY) {
				y2 = srcBoundY + destTranslationY;
			}

			// Row start index is y times the stride plus x1, because the stride counts ints per
			// row.
			for (int y = y1;y < y2;++y) {
				int dstix = y * stride + x1;
				for (int x = x1;x < x2;++x) {
					// Each pixel is unpacked and repacked in place. For example, 0xAB112233
					// becomes 0x00112233, so only the top byte changes and the colour channels
					// stay.
					d = rawBuffer[dstix];
					dr = d & 0xff;
					dg = (d>>>8) & 0xff;
					db = (d>>>16) & 0xff;

					d = (db<<16) | (dg<<8) | dr;
					rawBuffer[dstix] = d;
					
					++dstix;
				}
			}
		}
	}
}
