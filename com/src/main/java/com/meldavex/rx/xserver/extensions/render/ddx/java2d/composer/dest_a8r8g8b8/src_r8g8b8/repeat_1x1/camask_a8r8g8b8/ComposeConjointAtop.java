/*
 * Blends a single opaque source pixel by conjoint atop onto an ARGB destination, with a
 * component-alpha mask acting per channel. For each pixel of every clip box, the source factor is
 * the destination alpha divided by the mask channel, capped at 1. The destination factor is one
 * minus the mask channel divided by the destination alpha, floored at 0. Both factors are kept on
 * a 0 to 255 scale. The source is read from index 0 only, and the mask at the destination position
 * shifted by dstX and dstY.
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

public class ComposeConjointAtop implements IComposer {

	private final BufferedImage maskImage;
	public ComposeConjointAtop(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	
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
		int sv = srcRawStorage[ 0 ];
		
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();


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

				// Box coordinates are surface positions, so the row start is y times the surface
				// stride plus the box's left edge; x2 and y2 are exclusive.
				int dstix = ( y * dstStride ) + dx1;
				int maskix = ( ( y - dstY ) * maskStride ) + ( dx1 - dstX );

				for ( int x = dx1 ; x < dx2 ; ++x, ++dstix, ++maskix ) {

					int dv = dstRawStorage[ dstix ];
					int mv = maskRawStorage[ maskix ];

					int faDivA = ( mv >>> 24 );
					int faDivR = ( ( mv >>> 16 ) & 0xff );  
					int faDivG = (   ( mv >>>  8 ) & 0xff );  
					int faDivB = (   ( mv        ) & 0xff );  

					// Integer.MAX_VALUE marks a zero mask channel, so the clamp below turns it
					// into a full factor of 255. Example: destination alpha 128 with mask alpha 64
					// gives 255*128/64 = 510, clamped to 255.
					int faA = faDivA == 0 ? Integer.MAX_VALUE : ( ( 255 * ( dv >>> 24 ) ) / faDivA );
					int faR = faDivR == 0 ? Integer.MAX_VALUE : ( ( 255 * ( dv >>> 24 ) ) / faDivR );
					int faG = faDivG == 0 ? Integer.MAX_VALUE : ( ( 255 * ( dv >>> 24 ) ) / faDivG );
					int faB = faDivB == 0 ? Integer.MAX_VALUE : ( ( 255 * ( dv >>> 24 ) ) / faDivB );

					if ( faA > 255 ) faA = 255;
					if ( faR > 255 ) faR = 255;
					if ( faG > 255 ) faG = 255;
					if ( faB > 255 ) faB = 255;

					int fbDiv = dv >>> 24;					
					// A transparent destination yields MAX_VALUE, which the next step turns into a
					// factor of 0. Example: mask red 64 over destination alpha 128 gives
					// 255*64/128 = 127, so fbR becomes 128.
					int fbA = fbDiv == 0 ? Integer.MAX_VALUE : ( ( 255 * ( mv >>> 24 ) ) / fbDiv ); 
					int fbR = fbDiv == 0 ? Integer.MAX_VALUE : ( ( 255 * ( ( mv >>> 16 ) & 0xff ) ) / fbDiv ); 
					int fbG = fbDiv == 0 ? Integer.MAX_VALUE : ( ( 255 * ( ( mv >>>  8 ) & 0xff ) ) / fbDiv );  
					int fbB = fbDiv == 0 ? Integer.MAX_VALUE : ( ( 255 * ( ( mv        ) & 0xff ) ) / fbDiv );  

					// A ratio above 255 means the mask channel exceeds the destination alpha, so
					// the destination contributes nothing.
					fbA = fbA > 255 ? 0 : ( 255 - fbA );
					fbR = fbR > 255 ? 0 : ( 255 - fbR );
					fbG = fbG > 255 ? 0 : ( 255 - fbG );
					fbB = fbB > 255 ? 0 : ( 255 - fbB );

					// The opaque source alpha is scaled by the mask alpha.
					int da = ( ( ( mv >>> 24 ) * faA ) + ( ( dv >>> 24 ) * fbA ) + 127 ) / 255;
					if ( da > 255 ) da = 255;

					// Each of the two terms can reach 255 times 255, so their sum can pass 255
					// after dividing and each channel is clamped.
					int dr = ( ( ( ( ( ( sv >>> 16 ) & 0xff ) * ( ( mv >>> 16 ) & 0xff ) + 127 ) / 255 ) * faR ) + ( ( ( dv >>> 16 ) & 0xff ) * fbR ) + 127 ) / 255;
					if ( dr > 255 ) dr = 255;

					int dg = ( ( ( ( ( ( sv >>>  8 ) & 0xff ) * ( ( mv >>>  8 ) & 0xff ) + 127 ) / 255 ) * faG ) + ( ( ( dv >>>  8 ) & 0xff ) * fbG ) + 127 ) / 255;
					if ( dg > 255 ) dg = 255;

					int db = ( ( ( ( ( ( sv        ) & 0xff ) * ( ( mv        ) & 0xff ) + 127 ) / 255 ) * faB ) + ( ( ( dv        ) & 0xff ) * fbB ) + 127 ) / 255;
					if ( db > 255 ) db = 255;

					dstRawStorage[ dstix ] = ( da << 24 ) | ( dr << 16 ) | ( dg << 8 ) | ( db );

				}

			}

		}
	}

}
