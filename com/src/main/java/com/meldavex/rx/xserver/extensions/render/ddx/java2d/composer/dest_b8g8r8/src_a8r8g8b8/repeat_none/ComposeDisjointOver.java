/*
 * Draws a source ARGB picture over an opaque destination surface, clip box by clip box. Each box
 * is trimmed to the area the source covers after its origin is shifted to the destination. Within
 * a box, each output channel is the source channel plus the destination channel scaled by 255
 * minus source alpha, rounded and capped at 255. The result is written back in the destination's
 * blue-green-red byte order with no alpha byte.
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

public class ComposeDisjointOver implements IComposer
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

		int sr;
		int sg;
		int sb;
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

		// A negative source start is moved onto the destination start, so copying begins at source
		// column or row 0.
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

			// Trims the box to the destination span the source covers. The left and top edges go
			// to the shifted source origin, and the right and bottom edges go to the source width
			// and height plus its surface translation, shifted the same way.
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
				int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
				int dstix = y*dstStride + dx1;
				for ( int x = dx1; x < dx2; x++ )
				{
					sv = srcRawStorage[ srcix ];
					dv = dstRawStorage[ dstix ];
					sr = (sv >>> 16) & 0xFF;
					sg = (sv >>> 8) & 0xFF;
					sb = sv & 0xFF;

					dr = (dv) & 0xFF;
					dg = (dv>>>8) & 0xFF;
					db = (dv>>>16) & 0xFF;

					//dest fraction = (1-sa)
					fb = 255*(255-(sv>>>24))/255;

					if ( fb > 255 )
					{
						fb = 255;
					}

					// Rounded sr + dr*fb/255. A source color larger than its alpha can overflow:
					// sr 200, dr 200, sa 128 gives 76527/255 = 300, which the next clamp cuts to
					// 255.
					dr = (sr*255+dr*fb+127)/255;

					if ( dr > 255 )
					{
						dr = 255;
					}

					dg = (sg*255+dg*fb+127)/255;

					if ( dg > 255 )
					{
						dg = 255;
					}

					db = (sb*255+db*fb+127)/255;

					if ( db > 255 )
					{
						db = 255;
					}

					dstRawStorage[dstix] = (dr) | (dg<<8) | (db << 16);
					srcix++;
					dstix++;
				}
			}
		}
	}
}
