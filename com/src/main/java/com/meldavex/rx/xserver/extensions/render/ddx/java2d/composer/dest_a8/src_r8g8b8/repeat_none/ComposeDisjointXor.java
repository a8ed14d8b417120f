/*
 * Recomputes each destination byte inside both a clip box and the source rectangle from that byte
 * alone. The source supplies only its size and surface translation. The method fetches the
 * destination array and stride, adjusts negative source origins, then crops every clip box to the
 * source rectangle before the per-byte loop.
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

public class ComposeDisjointXor implements IComposer {

	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
	                    Region dstClipOnSurface, int srcX, int srcY, int dstX,
	                    int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// The cast requires the raw storage to be a byte array holding one byte per pixel; any
		// other storage type throws ClassCastException.
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		// if clipping region is null, just use drawable extents
		if( dstClipOnSurface == null )
			dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );

		// A negative source origin pushes the destination origin forward by the same amount, so
		// srcX=-3 with dstX=10 becomes srcX=0 with dstX=13.
		if( srcX < 0 ) {
			dstX -= srcX;
			srcX = 0;
		}
		if( srcY < 0 ) {
			dstY -= srcY;
			srcY = 0;
		}
		
		Point translation = PictureComposeJ2D.getSurfaceTranslation( srcPicture );
		
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		// This is the offset from source to destination coordinates; adding it to srcX and srcX2
		// gives the destination columns the source covers.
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

			// rendering loop; the source has no alpha channel, so its alpha is 0xFF
			for( int y = dy1; y < dy2; y++ ) {
				// The stride counts array elements per row, so this indexes the first cropped byte
				// of row y; a box cropped to nothing never enters the loops.
				int dstix = y * dstStride + dx1;
				for( int x = dx1; x < dx2; x++ ) {
					byte dv = dstRawStorage[ dstix ];

					final int fadiv = 0x000000FF;
					int fa = 0xFF * ( 0xFF - ( dv & 0xFF ) ) / fadiv;
					if( fa > 255 ) {
						fa = 255;
					}
					final int fbdiv = dv & 0x000000FF;
					int fb = fbdiv == 0 ? Integer.MAX_VALUE : 0 / fbdiv;
					if( fb > 255 ) {
						fb = 255;
					}

					// fa equals 255-dv, and fb is 255 when dv is 0 and 0 otherwise. So dv=100
					// gives (255*155+127)/255=155 and dv=0 gives 255, which makes da 255-dv in
					// every case.
					int da = ( 0xFF * fa + ( dv & 0x000000FF ) * fb + 0x7F ) / 0x000000FF;
					if( da > 255 ) {
						da = 255;
					}

					dstRawStorage[ dstix ] = (byte) da;

					dstix++;
				}
			}
		}
	}
}
