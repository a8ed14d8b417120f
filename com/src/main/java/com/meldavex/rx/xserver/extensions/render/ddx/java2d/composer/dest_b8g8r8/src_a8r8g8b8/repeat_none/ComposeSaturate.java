/*
 * Blends a source whose ints pack alpha, red, green and blue from the high byte down onto a
 * destination whose ints hold blue in bits 16–23 and red in the low byte, with no repeat and no
 * mask. compose clips each destination box to the source footprint, then per pixel adds the
 * factor-weighted source channel to the destination channel and clamps at 255.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_none;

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
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
	
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
	
		if ( dstClipOnSurface == null )
			dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents()	);
		
		//This is only needed for src since it has repeat == none and no src mask.
		if (srcX < 0) {
			// A negative source origin moves the destination origin by the same distance: with
			// srcX -3 and dstX 10, the copy starts at source column 0 and destination column 13.
			dstX -= srcX;
			srcX = 0;
		}
	
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}
		
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
			
		for (Box box : dstClipOnSurface) {
			int x1 = box.getX1();
			int y1 = box.getY1();
			int x2 = box.getX2();
			int y2 = box.getY2();
		
			// The four clamps limit the box to [dstX, srcX2 + toDestX) across and likewise down; a
			// box outside the source ends with x1 >= x2 or y1 >= y2, so its loops do nothing.
			if ( x1 < srcX + toDestX)
				x1 = srcX + toDestX;
		
			if ( y1 < srcY + toDestY)
				y1 = srcY + toDestY;
		
			if ( x2 > srcX2 + toDestX)
				x2 = srcX2 + toDestX;
		
			if ( y2 > srcY2 + toDestY)
				y2 = srcY2 + toDestY;
			
			for ( int y = y1; y < y2; ++y ) {
				int srcix = (y - toDestY) * srcStride + (x1 - toDestX);
				int dstix = y * dstStride + x1;
				for ( int x = x1; x < x2; ++x ) {
	
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					
					// The destination has no alpha channel, so it is treated as opaque.
					int faDiv = (sv >>> 24);
					// fa is 255 when the source alpha byte is zero and 0 for any other alpha,
					// since zero divided by a positive int is zero.
					int fa = 0 == ( faDiv ) ? Integer.MAX_VALUE : ( 0 / (faDiv) );
					if ( fa > 255 )
						fa = 255;
					
					// ...now, multiply destination and source by
					// this ratio and clamp to 255.
					int dr = ((((sv >>> 16) & 0xff) * fa +  255 * (dv & 0xff) + 127) / 255);
					// With fa 255, source red 100 and destination red 200 give (25500 + 51000 +
					// 127) / 255 = 300, clamped to 255; with fa 0 the destination value comes back
					// unchanged.
					if ( dr > 255 )
						dr = 255;
					int dg = ((((sv >>> 8) & 0xff) * fa +  255 * ((dv >>> 8) & 0xff) + 127) / 255);
					if ( dg > 255 )
						dg = 255;
					int db = (((sv & 0xff) * fa +  255 * ((dv >>> 16) & 0xff) + 127) / 255);
					if ( db > 255 )
						db = 255;
					
					dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
					++srcix;
					++dstix;
				}
			}
		}
	}
}
