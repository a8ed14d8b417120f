/*
 * Composites one repeated source pixel onto a 24-bit destination over each box of the clip region,
 * or over the whole drawable when no clip is given. The source alpha picks the result per pixel:
 * zero alpha copies the source colour, and any other alpha scales each destination channel by that
 * alpha. The destination's top byte is written as zero.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointAtopReverse implements IComposer
{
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

		// Only the first source pixel is read, and that 1x1 source is applied to every destination
		// pixel.
		int sv = srcRawStorage[0];
		int dv;

		int dr, dg, db, fa, fb;
		int y, x;
		int dstix;
		int faDiv;
		int fbDiv;
		int x1,y1,x2,y2;

		// (min(a/b, 1)*sr + min(1-a/b, 1)*dr

		// dr = ( sr * fa * m + dr * fb * n + 127 ) / 255; where fa = 0 is the primary case


		if ( dstClipOnSurface==null )
		{
			// A null clip means the full extents of the destination drawable.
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
				// Row start index into the flat int array; the stride counts ints per row.
				dstix = x1+(y*dstStride);
				for( x=x1; x<x2; x++ )
				{
					//=========================================================================
					dv = dstRawStorage[dstix];

					//////// Fa: 0 for a>0, 255 for a==0
					faDiv = (sv>>>24);
					// 0/alpha gives 0 for nonzero alpha, while MAX_VALUE for zero alpha is clamped
					// to 255 below.
					fa = ( (faDiv==0) ? Integer.MAX_VALUE : 0 / faDiv );
					if ( fa > 255 )
					{
						fa = 255;
					}

					//////// Fb
					fbDiv = 255;
					// This equals 255-alpha, so the next line turns fb into the source alpha
					// itself; alpha 128 gives 127, then 128.
					fb = ( 255 * (255-(sv>>>24)) / 255 );
					fb = ((fb > 255) ? 0 : 255-fb);


					// ==== RED
					dr = ( ( (sv>>>16) & 0xFF) * fa + ( (dv>>>16) & 0xFF) * fb + 127 ) / 255;
					// Example with alpha 128 and destination red 200: fa=0, fb=128, so
					// (200*128+127)/255 = 100.
					if ( dr > 255 )
					{
						dr = 255;
					}


					// ==== GREEN
					dg = ( ( (sv>>>8) & 0xFF) * fa + ( (dv>>>8) & 0xFF) * fb + 127 ) / 255;
					if ( dg > 255 )
					{
						dg = 255;
					}

					// ==== BLUE
					db = ( ( (sv) & 0xFF) * fa + ( (dv) & 0xFF) * fb + 127 ) / 255;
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
