/*
 * Combines the alpha of each 32-bit source pixel with the 8-bit destination alpha under it,
 * writing the sum back into the destination. compose clips each destination box to the area the
 * offset source covers, then walks its rows, with source, destination and mask indices stepping
 * together. The destination term is weighted by 255 minus 255*srcA/dv, floored at 0, and the sum
 * is clamped to 255. A zero source alpha keeps dv, and a zero destination alpha gives srcA, since
 * (255*srcA+127)/255 equals srcA.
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
 * The constructor only stores the mask image; all pixel work happens in compose.
 */
public class ComposeConjointOver implements IComposer
{

	/**
	 * The cast in compose requires the raster to be backed by a DataBufferInt, and the image width
	 * serves as the mask row stride.
	 */
	private final BufferedImage maskImage;

	public ComposeConjointOver( final BufferedImage maskImage )
	{
		this.maskImage = maskImage;
	}


	@Override
	public void compose( final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY )
	{
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// The destination buffer must hold bytes and the source buffer ints; otherwise these casts
		// throw ClassCastException.
		final byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		final int srcStride = srcBuffer.getStorageStride();

		final int[] maskRawStorage = ( (DataBufferInt) maskImage.getData().getDataBuffer() ).getData();
		final int maskStride = maskImage.getWidth();
		
		// A missing clip is replaced by the destination drawable's full extent.
		if( dstClipOnSurface == null )
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
		}

		// A negative source origin becomes 0 and moves the destination origin by the same
		// distance, so srcY=-1 and dstY=8 become 0 and 9, keeping toDestY at 9.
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
		// The source limits are its drawable size shifted by its surface translation.
		final int srcX2 = srcPicture.getDrawable().getWidth()+translation.x;
		final int srcY2 = srcPicture.getDrawable().getHeight()+translation.y;
		// These offsets map source coordinates into destination coordinates.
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

			// An empty clipped box, with dy1>=dy2 or dx1>=dx2, runs no iterations.
			for( int y = dy1 ; y < dy2 ; y++ )
			{
				// The indices are computed at the start of each row and then advanced per pixel
				// together.
				int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
				int dstix = y*dstStride + dx1;
				int maskix = (y-dstY)*maskStride + (dx1-dstX);

				for( int x = dx1 ; x < dx2 ; x++,srcix++,dstix++,maskix++ )
				{
					// The source alpha is read with >>>24 so that values above 127 stay positive.
					int sv = srcRawStorage[srcix];
					byte dv = dstRawStorage[dstix];
					int mv  = maskRawStorage[maskix];

					int fbDiv = (dv&0xff);
					int fbA = fbDiv==0?Integer.MAX_VALUE:(255*(sv>>>24))/fbDiv;
					// fbA is 0 where 255*srcA/dv reaches 255, and dv=0 takes MAX_VALUE; otherwise
					// it is 255 minus the quotient.
					fbA = fbA>255?0:255-fbA;
					// For example, source alpha 100 over dv=200 gives fbA 128 and
					// (25500+25600+127)/255=200.
					int da = (255*(sv>>>24)+((dv&0xff)*fbA)+127)/255;
					// Without this clamp, a sum of 256 would wrap to byte 0 in the cast below.
					if( da > 255 ) da = 255;
					// Stored values from 128 to 255 become negative bytes, and the &0xff mask
					// reads them back unsigned.
					dstRawStorage[dstix] = (byte)da;
				}
			}

		}


	}
}
