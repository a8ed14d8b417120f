/*
 * Adds to each 8-bit destination alpha pixel a weighted part of the alpha of the 32-bit source
 * pixel that maps onto it. compose clips each destination box to the area the offset source
 * covers, then walks its rows with source, destination and mask indices that advance together. The
 * source weight falls as the destination alpha rises, and the sum is clamped to 255. A zero source
 * alpha leaves dv unchanged, since (255*dv+127)/255 is dv. A zero destination alpha yields srcA,
 * and dv at or above srcA keeps dv.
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
 * Adds source alpha, weighted by max(1 - destination alpha / source alpha, 0), to destination alpha
 * in an 8-bit alpha destination.
 */
public class ComposeConjointOverReverse implements IComposer
{

	/**
	 * The raster must be backed by a DataBufferInt for the cast in compose, and the width becomes
	 * the mask row stride.
	 */
	private final BufferedImage maskImage;

	public ComposeConjointOverReverse( final BufferedImage maskImage )
	{
		this.maskImage = maskImage;
	}


	@Override
	public void compose( final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY )
	{
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// The casts require a byte destination buffer and an int source buffer, and throw
		// ClassCastException otherwise.
		final byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		final int srcStride = srcBuffer.getStorageStride();

		final int[] maskRawStorage = ( (DataBufferInt) maskImage.getData().getDataBuffer() ).getData();
		final int maskStride = maskImage.getWidth();
		
		// With no clip, the whole destination drawable is composed.
		if( dstClipOnSurface == null )
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
		}

		// Moving a negative source origin to 0 also moves the destination origin, so srcX=-5 and
		// dstX=3 become 0 and 8, and toDestX stays 8.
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
		// The source limits are the drawable size offset by the source's surface translation.
		final int srcX2 = srcPicture.getDrawable().getWidth()+translation.x;
		final int srcY2 = srcPicture.getDrawable().getHeight()+translation.y;
		// Source coordinates plus this offset give destination coordinates, for both clipping and
		// indexing.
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

			// If clipping emptied the box, so that dy1>=dy2 or dx1>=dx2, these loops do nothing.
			for( int y = dy1 ; y < dy2 ; y++ )
			{
				// Indices are set once per row and then all three advance one pixel at a time.
				int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
				int dstix = y*dstStride + dx1;
				int maskix = (y-dstY)*maskStride + (dx1-dstX);

				for( int x = dx1 ; x < dx2 ; x++,srcix++,dstix++,maskix++ )
				{
					int sv = srcRawStorage[srcix];
					byte dv = dstRawStorage[dstix];
					int mv  = maskRawStorage[maskix];

					int faA = 255;
					int faDivA = sv>>>24;
					faA *= (dv&0xff);
					// A zero source alpha uses MAX_VALUE instead of dividing, avoiding
					// ArithmeticException, and the result then falls back to dv.
					faA = faDivA==0?Integer.MAX_VALUE:faA/faDivA;
					// faA is (255*dv)/srcA (MAX_VALUE for a zero source alpha), so this gives 0
					// above 255 and 255-faA otherwise.
					if( faA > 255 ) faA = 0; else faA = 255 - faA;

					// For example, srcA=200 and dv=100 give (200*128+255*100+127)/255=200. Full
					// source alpha gives (65025+127)/255=255 for any dv.
					int da = (((sv>>>24)*faA+255*(dv&0xff)+127)/255);
					
					// This clamp keeps the value within a byte before the cast, since 256 would
					// otherwise wrap to 0.
					if( da > 255 ) da = 255;

					// The byte cast stores 128..255 as negative values, and reads use &0xff to
					// recover them.
					dstRawStorage[dstix] = (byte)da;
				}
			}

		}


	}
}
