package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * Conjoint Over of one repeated a8r8g8b8 source pixel. Each channel is the source plus the
 * destination scaled by 255 minus the source alpha.
 */
public class ComposeConjointOver implements IComposer
{
	/**
	 * Only the first source pixel is used. srcX, srcY, dstX and dstY are ignored, and clip boxes
	 * index the destination directly.
	 */
	@Override
	@SuppressWarnings("boxing")
	public void compose(Picture srcPicture, Picture dstPicture,  Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		// Boy howdy can java just get some basic reference semantics.
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();

		int sv = srcRawStorage[0];
		int dv;

		int dr, dg, db, fb;
		int y, x;
		int dstix;
		int fbDiv;
		int x1,y1,x2,y2;

		// <E> or    <e/y>    <(1 - y)/y>      max( min(1,((1 - y)/y)), 0 )
		// <1> or    <1/y>    <1>              max( min(y,1), y )
		// <0> or    <0/y>    <0>
		// <r-f> or  <d/y>    <(1 - y)/y>      max( min(0, ((y - d)/y)), (y - 1)/y )
		// So out is always 1 or y
		//
		// So out is either forced to zero or the corresponding thing is forced to 100%,
		// mainly only the alpha value matters here.

		// Asuume b>0
		// Fb = min( 0, ( (255 - b) * 255) / b )             ... b>0
		//                  255-b                               ... b == 0 (b>>>24)
		// dr = ( sr * m + dr * fb * n + 127 ) / 255;


		if ( dstClipOnSurface==null )
		{
			// A null clip covers the whole drawable.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		for( Box box: dstClipOnSurface )
		{
			x1 = box.getX1();
			y1 = box.getY1();
			x2 = box.getX2();
			y2 = box.getY2();

			// Merge the stuff from src with each set of coordinates.
			for( y=y1; y<y2; y++ )
			{
				// dstStride is in ints, matching the int[] storage.
				dstix = x1+(y*dstStride);
				for( x=x1; x<x2; x++ )
				{
					//=========================================================================
					dv = dstRawStorage[dstix];

					fbDiv = 255;
					// 255 * a / 255 is exactly a, so fb ends as 255 - a.
					fb = ( 255 * ( sv >>> 24 ) / 255 );
					fb = ((fb > 255) ? 0 : 255-fb);

					// ==== RED
					// dr' = min( sr + dr*(F*b), 255 )
					// Since the alpha channel for source is ignored, s*m and d*n are completely gone.
					// and in this case, a 0.
					// So this is a combination of 0D and 1D.
					// 1D shows ((sr*1) + (dr*fb)) / 255
					dr = ( (255 * ( (sv>>>16) & 0xFF )) + ( (dv>>>16) & 0xFF) * ( fb ) + 127 ) / 255;
					// The sum passes 255 when a source channel exceeds its alpha. Red 255 at alpha
					// 128 over red 255 gives (65025 + 32385 + 127)/255 = 382, which is clamped to
					// 255.
					if ( dr > 255 )
					{
						dr = 255;
					}

					// ==== GREEN
					// dg = min( sg + dg*(fb), 255 )
					dg = ( (255 * ( (sv>>>8) & 0xFF )) + ( (dv>>>8) & 0xFF) * ( fb ) + 127 ) / 255;
					if ( dg > 255 )
					{
						dg = 255;
					}

					// ==== BLUE
					// db = min( sb + db*(fb), 255 )
					db = ( (255 * (sv & 0xFF) ) + ( (dv) & 0xFF) * ( fb ) + 127 ) / 255;
					if ( db > 255 )
					{
						db = 255;
					}

					////////// Combine and store
					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db) ;

					dstix++;
				}
			}
		}
	}
}
