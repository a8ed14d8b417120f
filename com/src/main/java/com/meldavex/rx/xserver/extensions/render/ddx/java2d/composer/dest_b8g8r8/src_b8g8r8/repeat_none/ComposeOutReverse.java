/*
 * Clears to zero each destination pixel inside the clip boxes after they are trimmed to the area
 * the source would occupy, for 24-bit blue-green-red surfaces with no repeat. The source's pixel
 * data is never read. Its size plus the offset from getSurfaceTranslation bound the right and
 * bottom edges, and the adjusted destination origin bounds the left and top. Writes go straight
 * into the destination's raw int array in row-major order.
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
 * Handle drawing for <code>PictOpOutReverse</code>
 * 
 */
public class ComposeOutReverse implements IComposer {

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,  int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable destDrawable = dstPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer destSurface = destDrawable.getBuffer();
		int[] destRawStorage = (int[])destSurface.getRawStorage();
		int destStride = destSurface.getStorageStride();
		
		// A null clip is replaced by a region covering the drawable's full extent.
		if (null == dstClipOnSurface) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// Negative source coordinates are folded into the destination origin. For example, srcY -4
		// with dstY 2 becomes srcY 0 and dstY 6, so the visible part still lines up.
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

		// After the folding above, srcX plus this translation equals dstX, which is the left trim
		// edge.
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
			
			// The right limit is the source's exclusive right edge moved into destination space.
			// Boxes that start past it end up empty and the loops skip them.
			if (x2 > srcBoundX + destTranslationX) {
				x2 = srcBoundX + destTranslationX;
			}
			
			if (y2 > srcBoundY + destTranslationY) {
				y2 = srcBoundY + destTranslationY;
			}

			// The index starts at row y, column x1, and advances one int per pixel, since the
			// stride is measured in ints.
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
