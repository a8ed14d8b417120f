package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * Disjoint Atop of one repeated a8r8g8b8 source pixel onto an r8g8b8 destination.
 */
public class ComposeDisjointAtop implements IComposer
{
	/**
	 * Only the first source pixel is used. The offset arguments are ignored.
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
		// Fb = ( ( (255 - a) * 255) / a )             ... (a>0)
		//                  255-a                        ... (a==0)
		// dr = ( sr * fairr * m + dr * fbirr * n + 127 ) / 255;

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

					// <(b-y)/y> OR <E> OR <1-f*>
					// <e> OR <1> OR <0>
					// <min(b,y)/y> OR <max(b-y)/y> OR <1 - min( 0, (255-b) * 255/b )>
					// <fa> OR <E> OR 1 - (Fb>0 ? 0 : Fb) > ( a > b ? (a-b)/b)*255 : 0

					//////// Fa: 255 for a>0, 0 for a==0
					faDiv = (sv>>>24);
					// 0 / a is 0 for any nonzero alpha, so fa becomes 255. Alpha 0 maps to
					// Integer.MAX_VALUE and then to 0.
					fa = ( (faDiv==0) ? Integer.MAX_VALUE : 0 / faDiv );
					fa = ((fa > 255) ? 0 : 255-fa);

					//////// Fb
					fbDiv = 255;
					// 255 * (255 - a) / 255 is exactly 255 - a, which is already within 0 to 255.
					fb = ( 255 * (255-(sv>>>24)) / 255 );
					// no need for fb>0 since all cases are > 0>
					fb = ( fb > 255 ? 255 : fb);


					// ==== RED
					// dr = sr*fa + dr*fb
					dr = ( ( (sv>>>16) & 0xFF) * fa + ( (dv>>>16) & 0xFF) * (fb) + 127 ) / 255;
					// With a > 0 this is the source plus the destination scaled by 255 - a, and it
					// can pass 255. Red 255 at alpha 128 over red 255 gives 382, which is clamped.
					// With a = 0 the destination is kept.
					if ( dr > 255 )
					{
						dr = 255;
					}


					// ==== GREEN
					// dg = sg*fa + dg*fb
					dg = ( ( (sv>>>8) & 0xFF) * fa + ( (dv>>>8) & 0xFF) * (fb) + 127 ) / 255;
					if ( dg > 255 )
					{
						dg = 255;
					}

					// ==== BLUE
					db = ( ( (sv) & 0xFF) * fa + ( (dv) & 0xFF) * (fb) + 127 ) / 255;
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
