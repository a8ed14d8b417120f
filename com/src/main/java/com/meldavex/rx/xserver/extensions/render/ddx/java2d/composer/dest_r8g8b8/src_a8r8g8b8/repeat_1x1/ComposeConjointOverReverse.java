package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * Conjoint OverReverse of one repeated a8r8g8b8 source pixel onto an r8g8b8 destination.
 */
public class ComposeConjointOverReverse implements IComposer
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
		int dv;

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
		//
		// out = 1*m + (sr*fa + dr*n) 
		//
		// out is either m, or fa, zero otherwise.
		// the premultiplication throws that off environment wise...
		//
		// So result is a combination of 0D and 1D.

		// Assume a>0
		// fa = Fb = min( 0, ( (255 - a) * 255) / a )             ... a>0
		//                    255-a                               ... a == 0 (a>>>24)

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

					faDiv = (sv>>>24);
					// Alpha 0 maps to Integer.MAX_VALUE instead of dividing by zero. For every
					// alpha fa ends as 0: a = 128 gives 508 and a = 255 gives 255, and the next
					// line turns both to 0.
					fa = ( (faDiv==0) ? Integer.MAX_VALUE : 255*255 / faDiv );
					fa = ((fa > 255) ? 0 : 255-fa);

					// ==== RED
					// dr' = min( sr + dr*(F*b), 255 )
					// This is the general premulti situation:
					// 2D: dr = sr + (dr*fa) / 255
					// Since the alpha channel for source is ignored, s*m and d*n are completely gone.
					// So then it must be 1D and 0D, with 1D being (off)sr * m + 

					dr = ( ( (sv>>>16) & 0xFF ) * ( fa ) + 255 * ( (dv>>>16) & 0xFF ) + 127 ) / 255;
					// With fa = 0 each channel is (255*d + 127)/255 = d. The destination color is
					// rewritten unchanged, except that its top byte becomes 0.
					if ( dr > 255 )
					{
						dr = 255;
					}

					// ==== GREEN
					// dg = min( sg + dg*(F*b), 255 )
					// 2D: dg = sg + (dg*fa) / 255
					// sg + dg (0 * fa)
					// 2D: dg = sg * 0 + (dg*fa) / 255
					dg = ( ( (sv>>>8) & 0xFF ) * fa  + 255 * ( (dv>>>8) & 0xFF ) + 127) / 255;
					if ( dg > 255 )
					{
						dg = 255;
					}

					// ==== BLUE
					// db = min( sb + db*(F*b), 255 )
					db = ( ( (sv) & 0xFF ) * fa  + 255 * ( dv & 0xFF ) + 127 ) / 255;          // <E> OR En<0> where n = 1        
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
