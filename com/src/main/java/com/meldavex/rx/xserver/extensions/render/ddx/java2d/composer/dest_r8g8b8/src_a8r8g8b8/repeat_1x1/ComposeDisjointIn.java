package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * Disjoint In of one repeated a8r8g8b8 source pixel onto an r8g8b8 destination. The destination is
 * never read.
 */
public class ComposeDisjointIn  implements IComposer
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

		int dr, dg, db, fa;
		int y, x;
		int dstix;
		int faDiv;
		int x1,y1,x2,y2;

		//( sr, sg, sb, sa) * min( 1, (1-da)/sa )     1/da > 1/sa otherwise 0
		//  min(1, (1-da)/sa)
		// 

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

					////////// Fa: 255 for a>0, 0 for a==0
					faDiv = (sv>>>24);
					// 0 / a is 0 for any nonzero alpha, giving fa = 255. Alpha 0 maps to
					// Integer.MAX_VALUE and ends as 0. Each pixel therefore gets the source color,
					// or 0 when alpha is 0.
					fa = ( (faDiv==0) ? Integer.MAX_VALUE : 0 / faDiv );
					fa = ((fa > 255) ? 0 : 255-fa);


					// ==== RED
					// dr = sr*fa
					dr = ( ( ( (sv>>>16) & 0xFF) * fa + 127) / 255 );

					// ==== GREEN
					// dg = sg*fa
					dg = ( ( ( (sv>>>8) & 0xFF) * fa + 127) / 255 );

					// ==== BLUE
					db = ( ( ( (sv) & 0xFF) * fa + 127) / 255 );

					// Combine and store
					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db);

					dstix++;
				}
			}
		}
	}
}
