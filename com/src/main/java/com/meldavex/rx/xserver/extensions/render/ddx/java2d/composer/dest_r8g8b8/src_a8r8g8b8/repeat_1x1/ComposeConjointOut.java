package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * Conjoint Out of one repeated a8r8g8b8 source pixel onto an r8g8b8 destination. The destination
 * is never read.
 */
public class ComposeConjointOut implements IComposer
{
	/**
	 * Only the first source pixel is used. srcX, srcY, dstX and dstY are ignored, and clip boxes
	 * index the destination directly.
	 */
	@Override
	@SuppressWarnings("boxing")
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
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

		int dr, dg, db, fa;
		int y, x;
		int dstix;
		int faDiv;
		int x1,y1,x2,y2;

		// <E> or   <e/a>   <(1 - a)/a>      max( min(1,((1 - a)/a)), 0 )
		// <1> or   <1/a>   <1>              max( min(a,1), a )
		// <0> or   <0/a>   <0>
		// <r-f> or <d/a>   <(1 - a)/a>      max( min(0, ((a - d)/a)), (a - 1)/a )
		// So out is always 1 or a
		// out = FA
		//

		// Assume a>0
		// fa = clamp( ( (255-a) * 255 ) / a );

		// dr = ( sr * fa * m + dr * n + 127 ) / 255;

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
				dstix = x1+(y*dstStride);
				for( x=x1; x<x2; x++ )
				{
					//=========================================================================
					// fa=u<8>B(255, u<8>(<r-f> * unit8(a)

					faDiv = (sv>>>24);
					// Alpha 0 maps to Integer.MAX_VALUE instead of dividing by zero. Every alpha
					// gives fa = 0 on the next line: a = 128 gives 508 and a = 255 gives 255, so
					// every clipped pixel becomes 0.
					fa = ((faDiv==0) ? Integer.MAX_VALUE : 255 * 255 / faDiv );
					fa = (fa > 255) ? 0 : 255-fa;

					// ==== RED
					// This is the general premulti situation without the dv color.
					// dr = u<8>(a * (sr * fairr) + b * (dr * fbirr))
					// Note that the A channel is ignored.
					dr = ( ( (sv>>>16) & 0xFF ) * ( fa ) + 127 ) / 255;

					// ==== GREEN
					// dg = u<8>(a * (sg * fairg) + b * (dg * fbirg))
					dg = ( ( (sv>>>8) & 0xFF ) * ( fa ) + 127 ) / 255;


					// ==== BLUE
					// db = u<8>(a * (sb * fairb) + b * (db * fbirb))
					db = ( ( (sv) & 0xFF ) * ( fa ) + 127 ) / 255;

					// The top byte is always written as 0.
					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db) ;
					dstix++;
				}
			}
		}

	}
}
