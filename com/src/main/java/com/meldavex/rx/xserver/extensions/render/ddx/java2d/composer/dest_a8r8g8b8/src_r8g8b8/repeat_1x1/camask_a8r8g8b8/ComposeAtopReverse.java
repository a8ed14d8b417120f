/*
 * Blends a single opaque source pixel by reverse atop onto an ARGB destination, with each colour
 * channel scaled by its own channel of a component-alpha mask. The source shows only where the
 * destination is transparent, and the destination is kept in proportion to each mask channel.
 * compose reads the source pixel once, then visits every pixel of each clip box. It reads the mask
 * at the same position shifted by dstX and dstY and writes the result back into the destination
 * array.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.Iterator;

/*
 * camask
 * dstA8R8G8B8
 */
public class ComposeAtopReverse implements IComposer {

	private final BufferedImage maskImage;
	public ComposeAtopReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	

	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
					Region dstClipOnSurface, int srcX, int srcY, int dstX,
					int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		int sv = srcRawStorage[ 0 ];
		
		// The mask's raster must be backed by a DataBufferInt or this cast fails; getData returns
		// a copy of the image, so this array is only read.
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();


		// Without a clip region the whole drawable extent is composited.
		if ( dstClipOnSurface == null ) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents( ) );
		}

		Box box;
		for ( Iterator iter = dstClipOnSurface.iterator( ) ; iter.hasNext( ) ; ) {

			box = ( Box )iter.next( );

			int dx1 = box.getX1( );
			int dy1 = box.getY1( );
			int dx2 = box.getX2( );
			int dy2 = box.getY2( );

			for ( int y = dy1 ; y < dy2 ; ++y ) {

				int dstix = ( y * dstStride ) + dx1;
				int maskix = ( ( y - dstY ) * maskStride ) + ( dx1 - dstX );

				for ( int x = dx1 ; x < dx2 ; ++x, ++dstix, ++maskix ) {

					int dv = dstRawStorage[ dstix ];
					int mv = maskRawStorage[ maskix ];

					
					// The source weight is the destination's transparency: an opaque destination
					// (alpha 255) gives 0 and hides the source entirely.
					int fa = 255 - ( dv >>> 24 );
					
					// The destination keeps as much of each channel as the mask allows, so an
					// all-zero mask pixel sets the whole output pixel to zero.
					int fbA =  ( mv >>> 24 ); 
					int fbR =    ( mv >>> 16 ) & 0xff;  
					int fbG =    ( mv >>>  8 ) & 0xff;  
					int fbB =    ( mv        ) & 0xff;  

					// Example: mask alpha 255 over destination alpha 64 gives (255*191 + 64*255 +
					// 127)/255 = 255, since the source fills the transparent part.
					int da = ( ( ( mv >>> 24 ) * fa ) + ( ( dv >>> 24 ) * fbA ) + 127 ) / 255;
					if ( da > 255 ) da = 255;

					int dr = ( ( ( ( ( ( sv >>> 16 ) & 0xff ) * ( ( mv >>> 16 ) & 0xff ) + 127 ) / 255 ) * fa ) + ( ( ( dv >>> 16 ) & 0xff ) * fbR ) + 127 ) / 255;
					if ( dr > 255 ) dr = 255;

					int dg = ( ( ( ( ( ( sv >>>  8 ) & 0xff ) * ( ( mv >>>  8 ) & 0xff ) + 127 ) / 255 ) * fa ) + ( ( ( dv >>>  8 ) & 0xff ) * fbG ) + 127 ) / 255;
					if ( dg > 255 ) dg = 255;

					int db = ( ( ( ( ( ( sv        ) & 0xff ) * ( ( mv        ) & 0xff ) + 127 ) / 255 ) * fa ) + ( ( ( dv        ) & 0xff ) * fbB ) + 127 ) / 255;
					if ( db > 255 ) db = 255;

					dstRawStorage[ dstix ] = ( da << 24 ) | ( dr << 16 ) | ( dg << 8 ) | ( db );

				}

			}

		}
	}

}
