/*
 * Copies source pixels onto the destination for 24-bit blue-green-red surfaces with no repeat,
 * keeping only the low 24 bits of each source value. The destination origin and source origin set
 * a translation. Each clip box is trimmed to the translated source area, then every remaining
 * destination pixel is paired with the source pixel at the same offset. Both raw int arrays are
 * indexed with their own strides. Whatever the destination held before is ignored and overwritten.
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
 * Handle drawing for <code>PictOpOver</code>
 * 
 */
public class ComposeOver implements IComposer {
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable dstDrawable = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcDrawable = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer dstSurface = dstDrawable.getBuffer();
		int[] dstRawStorage = (int[])dstSurface.getRawStorage();
		int dstStride = dstSurface.getStorageStride();
		
		ISurfaceBuffer srcSurface = srcDrawable.getBuffer();
		int[] srcRawStorage = (int[])srcSurface.getRawStorage();
		int srcStride = srcSurface.getStorageStride();
		
		// A null clip is turned into one region spanning the destination drawable's extent.
		if (null == dstClipOnSurface) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// A negative srcX moves into dstX, so reading starts at source column 0 and the source
		// index below never begins left of the buffer.
		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

		// The source bounds add the surface translation to the drawable size. For example, width
		// 40 with offset x 8 gives a right bound of 48 in source space.
		Point srcOffset = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcBoundX = srcPicture.getDrawable().getWidth() + srcOffset.x;
		int srcBoundY = srcPicture.getDrawable().getHeight() + srcOffset.y;
		
		// A destination coordinate minus this value gives the matching source coordinate, which
		// the source index uses.
		int destTranslationX = dstX - srcX;
		int destTranslationY = dstY - srcY;

		for (Box box : dstClipOnSurface) {
			int x1 = box.getX1();
			int y1 = box.getY1();
			int x2 = box.getX2();
			int y2 = box.getY2();
			int s, d;
			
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
				// Maps the span start back to source space. With a translation of (15, 10),
				// destination pixel (20, 12) reads source row 2, column 5.
				int srcix = (y - destTranslationY) * srcStride + (x1 - destTranslationX);
				int dstix = y * dstStride + x1;
				for (int x = x1;x < x2;++x) {
					int db,dg,dr;

					s = srcRawStorage[srcix];
					// Each channel is split out of the packed value, which drops bits 24 to 31 of
					// the source.
					dr = s & 0xff;
					dg = (s>>>8) & 0xff;
					db = (s>>>16) & 0xff;

					// The repacked value carries the three source channels and a zero top byte.
					// For example, 0xFF102030 becomes 0x00102030.
					d = (db<<16) | (dg<<8) | dr;
					
					dstRawStorage[dstix] = d;
					
					++srcix;
					++dstix;
				}
			}
		}
	}
}
