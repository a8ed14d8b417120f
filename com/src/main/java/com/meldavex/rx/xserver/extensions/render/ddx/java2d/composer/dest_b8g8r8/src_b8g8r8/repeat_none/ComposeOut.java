/*
 * Sets to zero each destination pixel that falls inside both the clip region and the area the
 * translated source picture covers, for 24-bit blue-green-red surfaces with no repeat. The source
 * picture is never read pixel by pixel. Only its width, height and surface translation are used,
 * and they set the right and bottom limits of the area. Each clip box is trimmed to that area,
 * then walked row by row in the destination's raw int array.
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
 * Handle drawing for <code>PictOpOut</code>
 * 
 */
public class ComposeOut implements IComposer {

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable dstDDXDrawable = dstPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer dstSurface = dstDDXDrawable.getBuffer();
		int[] dstRawStorage = (int[])dstSurface.getRawStorage();
		int dstStride = dstSurface.getStorageStride();
		
		// With no clip region, the whole drawable extent becomes the region, so the op can touch
		// the full destination.
		if (null == dstClipOnSurface) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// A negative source origin is moved to zero, and the destination origin is shifted by the
		// same amount. For example, srcX -3 with dstX 10 becomes srcX 0 with dstX 13, so pixels
		// keep their pairing.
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

		// Subtracting this translation from a destination coordinate gives the source coordinate.
		// With srcX 5, dstX 20, width 50 and offset 0, boxes are trimmed to columns 20 through 64.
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

			// The stride counts ints per row, so y times the stride plus x1 indexes the first
			// pixel of the span. A box trimmed to zero or negative size writes nothing.
			for (int y = y1;y < y2;++y) {
				int dstix = y * dstStride + x1;
				for (int x = x1;x < x2;++x) {

					v = 0;  
					dstRawStorage[dstix] = v;
					
					++dstix;
				}
			}
		}
	}
}
