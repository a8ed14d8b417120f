/*
 * Copies a source ARGB picture's color channels into an opaque destination surface for each clip
 * box, trimmed to where the source lands. Source alpha is never read. Every covered pixel is
 * replaced by the source color, with red and blue swapped into the destination's byte order and
 * the top byte zeroed.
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

public class ComposeIn implements IComposer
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

		// A null clip means the whole destination drawable extents.
		if ( dstClipOnSurface == null )
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
		}

		// For a negative source start, the destination start moves right by the same amount and
		// copying begins at source column 0; srcX -3 with dstX 10 becomes srcX 0, dstX 13.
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
				// The source row is y minus toDestY; with toDestY 5, destination row 12 reads
				// source row 7.
				int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
				int dstix = y*dstStride + dx1;
				for ( int x = dx1; x < dx2; x++ )
				{
					int sv = srcRawStorage[srcix];
					sr = (sv >>> 16) & 0xFF;
					sg = (sv >>> 8) & 0xFF;
					sb = sv & 0xFF;

					// sv 0x80112233 gives sr 0x11, sg 0x22 and sb 0x33, and stores 0x00332211,
					// dropping the alpha 0x80.
					dstRawStorage[dstix] = (sr) | (sg<<8) | (sb << 16);
					srcix++;
					dstix++;
				}
			}
		}
	}
}
