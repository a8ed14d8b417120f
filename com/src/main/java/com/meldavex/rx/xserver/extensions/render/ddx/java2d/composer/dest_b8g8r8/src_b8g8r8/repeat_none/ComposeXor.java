/*
 * Zeroes each destination pixel inside the clip boxes trimmed to the area the translated source
 * would cover, for 24-bit blue-green-red surfaces with no repeat. The source picture's pixel data
 * is never read. Its size and surface translation only bound the right and bottom edges. The
 * adjusted destination origin bounds the left and top, and the writes go row by row into the
 * destination's raw int array.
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
 * Handle drawing for <code>PictOpXor</code>
 * 
 */
public class ComposeXor implements IComposer {
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,  int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable destDrawable = dstPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer destSurface = destDrawable.getBuffer();
		int[] destRawStorage = (int[])destSurface.getRawStorage();
		int destStride = destSurface.getStorageStride();
		
		// If no clip is given, the destination drawable's extent becomes a single region to
		// iterate.
		if (null == dstClipOnSurface) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// A negative source offset moves into the destination origin, keeping the left and top
		// trims aligned with where the source would land.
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
		
		// srcX plus this translation is dstX after the adjustment, and srcBoundX plus it is the
		// source's right edge in destination space. Both are used as trim limits.
		int destTranslationX = dstX - srcX;
		int destTranslationY = dstY - srcY;

		for (Box box : dstClipOnSurface) {
			int x1 = box.getX1();
			int y1 = box.getY1();
			int x2 = box.getX2();
			int y2 = box.getY2();
			int v;
			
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
			
			// Clipped boxes are filled one row at a time, starting at y times the stride plus x1.
			// A box trimmed to an empty span produces no writes.
			for (int y = y1;y < y2;++y) {
				int dstix = y * destStride + x1;
				for (int x = x1;x < x2;++x) {
					v = 0;
					destRawStorage[dstix] = v;
					
					++dstix;
				}
			}
		}
	}

}
