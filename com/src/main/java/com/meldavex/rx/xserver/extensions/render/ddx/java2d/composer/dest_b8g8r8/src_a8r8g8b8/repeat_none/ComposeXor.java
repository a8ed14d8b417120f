/*
 * Darkens a destination whose ints hold blue in bits 16–23 and red in the low byte by the inverse
 * of a packed alpha-red-green-blue source's alpha, with no repeat or mask. compose uses the same
 * origin shift and box clipping as its neighbors; inside the clipped area each destination channel
 * is multiplied by 255 minus the source alpha, and the source color bytes are never read.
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

public class ComposeXor implements IComposer {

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
			// Shifting both origins by the same amount leaves toDestX unchanged and makes source
			// reads start at column or row zero instead of before the buffer.
			dstX -= srcX;
			srcX = 0;
		}
	
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}
		
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		
		// srcX2 and srcY2 are the source's right and bottom edges, found as its width and height
		// plus the source picture's surface translation.
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
		
		for (Box box : dstClipOnSurface) {
			int x1 = box.getX1();
			int y1 = box.getY1();
			int x2 = box.getX2();
			int y2 = box.getY2();
		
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
					
					int fb = 255 - (sv >>> 24);
					
					// Each channel is scaled by fb / 255 with rounding: source alpha 128 gives fb
					// 127, so destination red 200 becomes (25400 + 127) / 255 = 100; alpha 0
					// leaves the pixel as it was and alpha 255 turns it black.
					int dr = (((dv & 0xff) * fb +  127) / 255);
					int dg = ((((dv >>> 8) & 0xff) * fb +  127) / 255);
					int db = (((((dv >>> 16) & 0xff)) * fb +  127) / 255);
					dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
	
					++srcix;
					++dstix;
				}
			}
		}
	}
}
