/*
 * Applies a saturate blend of an opaque source onto an A8R8G8B8 destination. The source pixels
 * keep red in the low byte, green next and blue in bits 16 to 23. The source is added in
 * proportion to the room left in destination alpha, and every channel sum is clamped to 0xFF.
 * compose resolves both buffers' int storage and strides and corrects a negative source origin. It
 * then narrows each destination clip box to the source rectangle mapped into destination space and
 * rewrites those pixels in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_none;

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
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
		
		// A null clip means the full drawable extent of the destination is composited.
		if ( dstClipOnSurface == null ) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// A negative source origin is clamped to 0 and the destination origin moved by the same
		// amount; srcY = -2, dstY = 5 becomes srcY = 0, dstY = 7.
		if ( srcX < 0 ) {
			dstX = dstX - srcX;
			srcX = 0;
		}
		if ( srcY < 0 ) {
			dstY = dstY - srcY;
			srcY = 0;
		}
		
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		
		// Far edges of the source on its surface, used below to stop boxes from reading past the
		// source.
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		
		// Offset that maps a source coordinate to its destination coordinate.
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
		
		int dx1, dy1, dx2, dy2, dix, srcix;
		
		int sv, dv;
		int fa, da;
		int dr, dg, db;
		for ( Box box : dstClipOnSurface ) {
			dx1 = box.getX1();
			dy1 = box.getY1();
			dx2 = box.getX2();
			dy2 = box.getY2();
			
			// Clamp the box to the mapped source rectangle; an inverted result leaves the pixel
			// loops with no iterations.
			if ( dx1 < srcX + toDestX ) {
				dx1 = srcX + toDestX;
			}
			
			if ( dy1 < srcY + toDestY ) {
				dy1 = srcY + toDestY;
			}
			
			if ( dx2 > srcX2 + toDestX ) {
				dx2 = srcX2 + toDestX;
			}
			if ( dy2 > srcY2 + toDestY ) {
				dy2 = srcY2 + toDestY;
			}
			
			for ( int y = dy1; y < dy2; y++ ) {
				// Row-major indices with strides in ints; the source index is the destination
				// position shifted back by toDestX and toDestY.
				srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				dix = y * dstStride + dx1;
				for ( int x = dx1; x < dx2; x++, srcix++, dix++ ) {
					sv = srcRawStorage[srcix];
					dv = dstRawStorage[dix];
					
					/* 
					 * (a) = (a2 * 255) 
					 * (b) = (b2 * 255) 
					 * (a) = (a) + ((1-a) * (255))
					 * (b) = (b) + ((1-a) * (b2))
					 */
					
					fa = (0xFF * (0xFF - (dv >>> 24))) / 0xFF;
					
					// Multiplying and dividing by 0xFF cancels exactly, so fa equals 0xFF minus
					// destination alpha, the same factor ComposeOverReverse uses.
					if ( fa > 0xFF ) fa = 0xFF;
					// The sum of fa and destination alpha is 0xFF for every pixel.
					da = fa + (dv >>> 24);
					if ( da > 0xFF ) da = 0xFF;
					
					// Sums above 0xFF are clamped, which is the saturating step; dest alpha 0,
					// dest red 10, source red 250 gives (63750 + 2550 + 127) / 255 = 260, stored
					// as 255.
					dr = ( (sv & 0xFF) * fa + 0xFF * ((dv >>> 16) & 0xFF) + 0x7F) / 0xFF;
					if ( dr > 0xFF ) dr = 0xFF;
					dg = ( ((sv >>> 8) & 0xFF) * fa + 0xFF * ((dv >>> 8) & 0xFF) + 0x7F) / 0xFF;
					if ( dg > 0xFF ) dg = 0xFF;
					// Source blue is read from bits 16 to 23.
					db = ( ((sv >>> 16) & 0xFF) * fa + 0xFF * ((dv) & 0xFF) + 0x7F) / 0xFF;
					if ( db > 0xFF ) db = 0xFF;
					
					dstRawStorage[dix] = ( da << 24 ) | ( dr << 16 ) | ( dg << 8 ) | db;
				}
			}
		}
	}
}
