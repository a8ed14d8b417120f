/*
 * Rescales each 8-bit destination alpha pixel by a factor taken from the alpha byte of the 32-bit
 * source pixel mapped onto it. compose clips each destination box to the area the offset source
 * covers, then walks its rows with destination, source and mask indices that advance together. The
 * factor is 255 minus 255*srcA/dv, or 0 when that quotient reaches 255. So a zero source alpha
 * keeps dv, a source alpha at or above dv gives 0, and a zero destination stays 0.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_none.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Rewrites an 8-bit alpha destination from its own values and the source alpha; the source
 * extents bound the area when clipping.
 */
public class ComposeConjointOutReverse implements IComposer
{

	/**
	 * Its raster must be backed by a DataBufferInt, and its width gives the mask row stride.
	 */
	private final BufferedImage maskImage;

	public ComposeConjointOutReverse( final BufferedImage maskImage )
	{
		this.maskImage = maskImage;
	}


	@Override
	public void compose( final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY )
	{
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// The destination buffer must be a byte array and the source buffer an int array, or these
		// casts throw ClassCastException.
		final byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		final int srcStride = srcBuffer.getStorageStride();

		final int[] maskRawStorage = ( (DataBufferInt) maskImage.getData().getDataBuffer() ).getData();
		final int maskStride = maskImage.getWidth();
		
		// Without a clip, the whole destination drawable extent is composed.
		if( dstClipOnSurface == null )
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
		}

		// When the source origin is negative, it is clamped to 0 and the destination origin moves
		// with it, so srcX=-4 and dstX=6 become 0 and 10, with toDestX still 10.
		if( srcX < 0 )
		{
			dstX -= srcX;
			srcX = 0;
		}
		if( srcY < 0 )
		{
			dstY -= srcY;
			srcY = 0;
		}
		Point translation = PictureComposeJ2D.getSurfaceTranslation( srcPicture );
		// Source limits come from the drawable size plus the surface translation of the source
		// picture.
		final int srcX2 = srcPicture.getDrawable().getWidth()+translation.x;
		final int srcY2 = srcPicture.getDrawable().getHeight()+translation.y;
		// Source coordinates plus this offset give destination coordinates.
		final int toDestX = dstX-srcX;
		final int toDestY = dstY-srcY;

		for( final Box box : dstClipOnSurface )
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// clip the box to the source extents mapped into destination space
			if( dx1 < srcX + toDestX )
			{
				dx1 = srcX + toDestX;
			}
			if( dy1 < srcY + toDestY )
			{
				dy1 = srcY + toDestY;
			}
			if( dx2 > srcX2 + toDestX )
			{
				dx2 = srcX2 + toDestX;
			}
			if( dy2 > srcY2 + toDestY )
			{
				dy2 = srcY2 + toDestY;
			}

			// A box emptied by clipping, with dy1>=dy2 or dx1>=dx2, is skipped by the loop
			// conditions.
			for( int y = dy1 ; y < dy2 ; y++ )
			{
				// Row start indices are set once per row, and the three indices then advance
				// together one pixel at a time.
				int dstix = y*dstStride + dx1;
				int maskix = (y-dstY)*maskStride + (dx1-dstX);
				int srcix = (y-toDestY)*srcStride + (dx1-toDestX);

				for( int x = dx1 ; x < dx2 ; x++,srcix++,dstix++,maskix++ )
				{
					byte dv = dstRawStorage[dstix];
					int mv  = maskRawStorage[maskix];

					int fbDiv = (dv&0xff);
					// dv=0 takes MAX_VALUE to avoid the ArithmeticException of integer division by
					// zero, and the next step turns it into 0.
					int fbA = fbDiv==0?Integer.MAX_VALUE:(255*(srcRawStorage[srcix]>>>24))/fbDiv;
					// 255*sa/dv of 255 or more gives fbA 0, anything less gives 255 minus it. For
					// example, sa=64 and dv=128 give 127, so fbA is 128.
					fbA = fbA>255?0:255-fbA;
					// Adding 127 before dividing by 255 rounds to nearest; with dv=128 and fbA=128
					// the result is (16384+127)/255=64.
					int da = (((dv&0xff)*fbA+127)/255);
					// The byte cast keeps the low 8 bits, and reads mask with &0xff to undo the
					// sign.
					dstRawStorage[dstix] = (byte)da;
				}
			}

		}


	}
}
