/*
 * Writes into each 8-bit destination alpha pixel a value built from the alpha of the 32-bit source
 * pixel mapped onto it and the old destination alpha. compose clips each destination box to the
 * area the offset source covers, then walks its rows with source, destination and mask indices
 * that advance together. A zero destination alpha passes the source alpha through unchanged, and
 * once dv reaches srcA the result is 0: srcA=100 with dv=100 gives 255*100/100=255, which faA
 * turns into 0.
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
 * Writes source alpha, scaled by max(1 - destination alpha / source alpha, 0), into an 8-bit alpha
 * destination.
 */
public class ComposeConjointOut implements IComposer
{

	/**
	 * The raster must be backed by a DataBufferInt for the cast in compose to succeed, and its
	 * width serves as the mask row stride.
	 */
	private final BufferedImage maskImage;

	public ComposeConjointOut( final BufferedImage maskImage )
	{
		this.maskImage = maskImage;
	}


	@Override
	public void compose( final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY )
	{
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// These casts expect one byte per destination pixel and one int per source pixel, and
		// throw ClassCastException otherwise.
		final byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		final int srcStride = srcBuffer.getStorageStride();

		final int[] maskRawStorage = ( (DataBufferInt) maskImage.getData().getDataBuffer() ).getData();
		final int maskStride = maskImage.getWidth();
		
		// A null clip means the full destination drawable extent.
		if( dstClipOnSurface == null )
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
		}

		// Clamping a negative source origin to 0 shifts the destination origin by the same amount,
		// so srcX=-2 and dstX=5 become 0 and 7, and toDestX stays 7.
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
		// The source limits are its drawable width and height offset by its surface translation.
		final int srcX2 = srcPicture.getDrawable().getWidth()+translation.x;
		final int srcY2 = srcPicture.getDrawable().getHeight()+translation.y;
		// This offset converts source coordinates to destination coordinates, and clipping and
		// indexing rely on it.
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

			// A box that clipping empties, where dy1>=dy2 or dx1>=dx2, runs no iterations.
			for( int y = dy1 ; y < dy2 ; y++ )
			{
				// Each index is computed once per row and then advanced per pixel; the destination
				// uses surface coordinates directly, and the source undoes the offset.
				int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
				int dstix = y*dstStride + dx1;
				int maskix = (y-dstY)*maskStride + (dx1-dstX);

				for( int x = dx1 ; x < dx2 ; x++,srcix++,dstix++,maskix++ )
				{
					// The unsigned shift below keeps the top byte positive; a signed shift would
					// turn an alpha of 200 negative.
					int sv = srcRawStorage[srcix];
					byte dv = dstRawStorage[dstix];
					int mv  = maskRawStorage[maskix];

					int faA = 255;
					int faDivA = sv>>>24;
					faA *= (dv&0xff);
					// Testing for a zero divisor avoids the ArithmeticException that integer
					// division by zero throws.
					faA = faDivA==0?Integer.MAX_VALUE:faA/faDivA;
					// faA is (255*dv)/srcA (MAX_VALUE for a zero source alpha), so this yields 0
					// above 255 and 255-faA otherwise.
					if( faA > 255 ) faA = 0; else faA = 255 - faA;

					// The unsigned shift gives source alpha 0..255, and adding 127 rounds to
					// nearest. For example, srcA=200 and dv=100 give (200*128+127)/255=100.
					int da = (((sv>>>24)*faA+127)/255);

					// Values from 128 to 255 are stored as negative bytes, and reads use &0xff to
					// recover them.
					dstRawStorage[dstix] = (byte)da;
				}
			}

		}


	}
}
