/*
 * Replaces each destination byte covered by both a clip box and the source rectangle with its
 * complement, 255 minus the old value. The source contributes only its size and surface
 * translation, never its pixels. Negative source origins shift the destination origin first, then
 * every clip box is cropped to the source rectangle before the byte loop.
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

public class ComposeOut implements IComposer {

	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
	                    Region dstClipOnSurface, int srcX, int srcY, int dstX,
	                    int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// The destination must be backed by a byte array holding one byte per pixel; any other
		// type throws ClassCastException here.
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		// if clipping region is null, just use drawable extents
		if( dstClipOnSurface == null )
			dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );

		// A negative source origin is moved to zero and the destination origin moves with it:
		// srcX=-1 with dstX=3 gives srcX=0 with dstX=4.
		if( srcX < 0 ) {
			dstX -= srcX;
			srcX = 0;
		}
		if( srcY < 0 ) {
			dstY -= srcY;
			srcY = 0;
		}
		
		Point translation = PictureComposeJ2D.getSurfaceTranslation( srcPicture );
		
		// These are the exclusive source limits on the surface, including its translation: a width
		// of 8 with translation.x=2 gives 10.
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
				// The stride is in array elements, so this is the first byte of the cropped span
				// in row y.
				int dstix = y * dstStride + dx1;
				for( int x = dx1; x < dx2; x++ ) {
					byte dv = dstRawStorage[ dstix ];

					// With dv masked to 0 to 255, the result never leaves that range: dv=64 gives
					// 191, dv=0 gives 255 and dv=255 gives 0.
					int fa = 0x000000FF - ( dv & 0x000000FF );
					int da = fa;

					dstRawStorage[ dstix ] = (byte) da;

					dstix++;
				}
			}
		}
	}
}
