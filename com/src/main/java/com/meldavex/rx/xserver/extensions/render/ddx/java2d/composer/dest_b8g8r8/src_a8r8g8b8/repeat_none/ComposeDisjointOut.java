/*
 * Draws a source ARGB picture onto an opaque destination surface under a disjoint out rule, one
 * clip box at a time. Each box is trimmed to where the source lands. Each covered pixel is then
 * rebuilt from the source color scaled by a fraction that is full only when source alpha is zero
 * and zero otherwise, so the old destination pixel is never read.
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

public class ComposeDisjointOut implements IComposer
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
		int sa;
		int dr;
		int dg;
		int db;

		int fa;
		int sv;

		if ( dstClipOnSurface == null )
		{
			// A null clip means the whole destination drawable extents.
			dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
		}

		// A negative source origin is folded into the destination origin so source indices start
		// at zero; srcX -3 with dstX 10 becomes srcX 0, dstX 13.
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


		// Offset from a source coordinate to its destination coordinate, which the clamps below
		// use to trim each box to the source's extent; a box left with x1 >= x2 or y1 >= y2 draws
		// nothing.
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
				int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
				int dstix = y*dstStride + dx1;
				for ( int x = dx1; x < dx2; x++ )
				{
					sv = srcRawStorage[ srcix ];
					sr = (sv >>> 16) & 0xFF;
					sg = (sv >>> 8) & 0xFF;
					sb = sv & 0xFF;

					//source fraction = min(1, (1-da)/sa); the destination is opaque, so 1-da is 0
					sa = sv>>>24;
					// With sa 0 the fraction is MAX_VALUE, clamped to 255 (full source); any other
					// alpha gives 0, so the pixel becomes black.
					fa = sa == 0 ? Integer.MAX_VALUE : 0/sa;
					if (fa > 255)
					{
						fa = 255;
					}

					// Adding 127 rounds the division by 255; sr 200 with fa 255 gives
					// (51000+127)/255 = 200.
					dr = (sr*fa+127)/255;
					dg = (sg*fa+127)/255;
					db = (sb*fa+127)/255;

					// Red moves from bits 16-23 of the source to the low byte and blue to bits
					// 16-23, and the top byte is left zero.
					dstRawStorage[dstix] = (dr) | (dg<<8) | (db << 16);
					srcix++;
					dstix++;
				}
			}
		}
	}
}
