/*
 * Darkens an opaque destination surface by the inverse of a source ARGB picture's alpha, box by
 * box over the clip. Source color is never used. Each destination pixel covered by the source
 * keeps its channels scaled by 255 minus the source alpha, so fully opaque source pixels turn the
 * destination black and fully transparent ones leave it unchanged.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeDisjointOutReverse implements IComposer
{
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner  = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		int dr;
		int dg;
		int db;

		int fb;
		int sv;
		int dv;

		if ( dstClipOnSurface == null )
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
		}

		// A negative source start shifts the destination start by the same amount; srcX -3 with
		// dstX 10 becomes srcX 0, dstX 13.
		if ( srcX < 0 )
		{
			dstX = dstX-srcX;
			srcX=0;
		}

		if ( srcY < 0 )
		{
			dstY = dstY-srcY;
			srcY=0;
		}

		Point translation = PictureComposeJ2D.getSurfaceTranslation( srcPicture );

		int srcX2 = srcPicture.getDrawable().getWidth()+translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight()+translation.y;


		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

		int dx1;
		int dy1;
		int dx2;
		int dy2;

		for ( Box box : dstClipOnSurface )
		{
			dx1 = box.getX1();
			dy1 = box.getY1();
			dx2 = box.getX2();
			dy2 = box.getY2();

			if ( dx1 < srcX+toDestX )
			{
				dx1 = (srcX+toDestX);
			}

			if ( dy1 < srcY+toDestY )
			{
				dy1 = (srcY+toDestY);
			}

			if ( dx2 > srcX2+toDestX )
			{
				dx2 = (srcX2+toDestX);
			}

			if ( dy2 > srcY2+toDestY )
			{
				dy2 = (srcY2+toDestY);
			}

			//Perform the blending on the surface.
			for ( int y = dy1; y < dy2; y++ )
			{
				// The source row is the destination row minus toDestY, and both indices advance
				// one element per pixel across the row.
				int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
				int dstix = y*dstStride + dx1;
				
				for ( int x = dx1; x < dx2; x++ )
				{
					sv = srcRawStorage[ srcix ];
					dv = dstRawStorage[ dstix ];

					// Destination pixels hold red in the low byte and blue in bits 16-23, the
					// reverse of the source's order.
					dr = (dv) & 0xFF;
					dg = (dv>>>8) & 0xFF;
					db = (dv>>>16) & 0xFF;

					//dest fraction = (1-sa)
					fb = 255*(255-(sv>>>24))/255;

					if ( fb > 255 )
					{
						fb = 255;
					}

					// dr 200 with fb 191 gives (38200+127)/255 = 150.
					dr = (dr*fb+127)/255;
					dg = (dg*fb+127)/255;
					db = (db*fb+127)/255;

					dstRawStorage[dstix] = (dr) | (dg<<8) | (db << 16);
					srcix++;
					dstix++;
				}
			}
		}
	}
}
