package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * Conjoint Xor of one repeated a8r8g8b8 source pixel onto an r8g8b8 destination.
 */
public class ComposeConjointXor implements IComposer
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

		int dr, dg, db, fa, fb;
		int y, x;
		int dstix;
		int faDiv;
		int fbDiv;
		int x1,y1,x2,y2;

		// Assume a>0
		// Fa = clampx( ( (a - 255) * 255) / a )             ... (a>0)
		//                   255-a                               ... (a == 0)

		// <E> or    <(1 - y)/y>      max( min(1,((1 - y)/y)), 0 )
		// <1> or    <1>              max( min(y,1), y )
		// <0> or    <0>
		// <r-f> or  <(1 - y)/y>      max( min(0, ((y - d)/y)), (y - 1)/y )
		// So out is always 1 or y
		//

		// Assuume b>0
		// Fb = min( 0, ( (255 - b) * 255) / b )          ... (b>0)
		//                  255-b                         ... (b==0)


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
					dv = dstRawStorage[dstix];

					// <E> OR  <E/(1 - y)> OR <1-f*> = <max(min(1,((1 - y)/y)), 0) 
					//                              OR let F = (y*b)/255    
					//                                               0 OR (y*b)/255
					//                              OR 1>
					// = <FA> OR <1*> = 1 > clampx( (255 * 255) / a ) -> 255-0

					////////// Fa
					faDiv = (sv>>>24);
					// Alpha 0 maps to Integer.MAX_VALUE instead of dividing by zero. 65025/a is at
					// least 255 for every alpha, so fa ends as 0 and the source color adds
					// nothing.
					fa = ( (faDiv==0) ? Integer.MAX_VALUE : 255*255 / faDiv );
					fa = ((fa > 255) ? 0 : 255-fa);

					////////// Fb
					fbDiv = 255;
					// 255 * a / 255 is exactly a, so fb ends as 255 - a.
					fb = ( 255 * ( sv >>> 24 ) / 255 );
					fb = ((fb > 255) ? 0 : 255-fb);

					// ==== RED
					// dr' = Fa*sr + Fb*dr
					dr = ( ( (sv>>>16) & 0xFF ) * fa + ( (dv>>>16) & 0xFF ) * fb + 127 ) / 255;
					// Each channel reduces to d*(255 - a)/255, rounded. a = 0 keeps the
					// destination, and a = 255 makes it 0.
					if ( dr > 255 )
					{
						dr = 255;
					}

					// ==== GREEN
					// dg' = Fa*sg + Fb*dg
					dg = ( ( (sv>>>8) & 0xFF ) * fa + ( (dv>>>8) & 0xFF ) * fb + 127 ) / 255;
					if ( dg > 255 )
					{
						dg = 255;
					}

					// ==== BLUE
					// db' = Fa*sb + Fb*db 
					db = ( ( (sv) & 0xFF ) * fa + ( (dv) & 0xFF ) * fb + 127 ) / 255;
					if ( db > 255 )
					{
						db = 255;
					}

					////////// Combine and store
					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db);

					dstix++;
				}
			}
		}
	}
}
