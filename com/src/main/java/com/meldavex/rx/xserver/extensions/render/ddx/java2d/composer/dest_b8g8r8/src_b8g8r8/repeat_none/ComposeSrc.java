/*
 * Copies source pixels into the destination unchanged, for 24-bit blue-green-red surfaces with no
 * repeat, within the clip boxes trimmed to where the translated source lands. Whole int values are
 * copied, so any bits above the 24 colour bits travel too. The source and destination indices are
 * computed per row from their own strides and the translation, then advance together pixel by
 * pixel. Anything outside the trimmed area is left untouched.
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
 * Handle drawing for <code>PictOpSrc</code>
 * 
 */
public class ComposeSrc implements IComposer {

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,  int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable dstDrawable = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcDrawable = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer dstSurface = dstDrawable.getBuffer();
		int[] dstRawStorage = (int[])dstSurface.getRawStorage();
		int dstStride = dstSurface.getStorageStride();
		
		ISurfaceBuffer srcSurface = srcDrawable.getBuffer();
		int[] srcRawStorage = (int[])srcSurface.getRawStorage();
		int srcStride = srcSurface.getStorageStride();
		
		// A null clip region means the copy can cover the destination drawable's full extent.
		if (null == dstClipOnSurface) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// A negative source origin is shifted into the destination origin. For example, srcX -2
		// with dstX 7 becomes srcX 0 with dstX 9, so the copy never reads before column 0.
		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

		// The source limits are its width and height plus the surface translation, so reads stop
		// at that far edge.
		Point srcOffset = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcBoundX = srcPicture.getDrawable().getWidth() + srcOffset.x;
		int srcBoundY = srcPicture.getDrawable().getHeight() + srcOffset.y;
		
		// Destination minus this translation gives source coordinates. For example, srcX 4 with
		// dstX 10 means destination column 12 reads source column 6.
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
			

			for (int y = y1;y < y2;++y) {
				// The source index maps the row's first destination pixel back into the source
				// buffer. Its stride can differ from the destination stride, so each buffer uses
				// its own.
				int srcix = (y - destTranslationY) * srcStride + (x1 - destTranslationX);
				int dstix = y * dstStride + x1;
				for (int x = x1;x < x2;++x) {
					
					// The value is copied as-is, with no channel split, unlike the Over composer,
					// which clears the top byte.
					v = srcRawStorage[srcix];
					dstRawStorage[dstix] = v;
					
					++srcix;
					++dstix;
				}
			}
		}
	}
}
