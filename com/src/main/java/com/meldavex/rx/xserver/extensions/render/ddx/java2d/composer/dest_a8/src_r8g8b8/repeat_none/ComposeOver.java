/*
 * Fills with 0xFF every destination byte covered by both a clip box and the source rectangle,
 * without reading the destination or any source pixel. The source bounds the fill only through its
 * width, height and surface translation. Negative source origins are moved onto the destination
 * origin before each box is cropped.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeOver implements IComposer {

	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
	                    Region dstClipOnSurface, int srcX, int srcY, int dstX,
	                    int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// The destination storage has to be a byte array, one byte per pixel, or this cast throws
		// ClassCastException.
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		// if clipping region is null, just use drawable extents
		if( dstClipOnSurface == null )
			dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );

		// This keeps alignment when the source starts before zero: srcX=-2 with dstX=6 becomes
		// srcX=0 with dstX=8.
		if( srcX < 0 ) {
			dstX -= srcX;
			srcX = 0;
		}
		if( srcY < 0 ) {
			dstY -= srcY;
			srcY = 0;
		}
		
		Point translation = PictureComposeJ2D.getSurfaceTranslation( srcPicture );
		
		// These are the exclusive source limits on the surface: a width of 16 with translation.x=0
		// and dstX=8 caps dx2 at 24.
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

		for ( Box box : dstClipOnSurface ) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// cropping to source Width/Height
			if( dx1 < srcX + toDestX ) {
				dx1 = srcX + toDestX;
			}
			if( dy1 < srcY + toDestY ) {
				dy1 = srcY + toDestY;
			}
			if( dx2 > srcX2 + toDestX ) {
				dx2 = srcX2 + toDestX;
			}
			if( dy2 > srcY2 + toDestY ) {
				dy2 = srcY2 + toDestY;
			}

			// rendering loop
			for( int y = dy1; y < dy2; y++ ) {
				// Rows are dstStride bytes apart, so this addresses column dx1 of row y.
				int dstix = y * dstStride + dx1;
				for( int x = dx1; x < dx2; x++ ) {
					// Every visited byte gets the same constant, so repeating the call leaves the
					// result unchanged.
					dstRawStorage[ dstix ] = (byte) 0xFF;

					dstix++;
				}
			}
		}
	}
}
