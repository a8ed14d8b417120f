/*
 * Blends a one-bit source through a per-channel ARGB mask into a 32-bit ARGB destination,
 * rewriting the destination's int array in place. compose first collects the raw storage of both
 * buffers and the mask. It moves any negative source offset onto the destination, then narrows
 * each destination clip box to the translated source area. Per pixel it takes the source bit and
 * scales every destination byte by a factor built from that bit and the mask. The mask image is
 * fixed at construction and read on every call.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_none.camask_a8r8g8b8;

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
 * Each destination channel is scaled by 255 minus the source bit times the matching mask channel.
 * The source also bounds the area written.
 */
public class ComposeOutReverse implements IComposer
{
	/**
	 * Read as a packed int array; rows are indexed from dstX and dstY, so the mask's origin sits
	 * at the destination offset.
	 */
	private final BufferedImage maskImage;

	public ComposeOutReverse( BufferedImage maskImage )
	{
		this.maskImage = maskImage;
	}

	@Override
	public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
							int srcX, int srcY, int dstX, int dstY )
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		// The source holds one bit per pixel, so its int stride shifted by 5 gives bits per row.
		int srcStride = srcBuffer.getStorageStride() << 5;

		// TODO: Here we assume same depth + we know we're working on ARGB images
		BufferedImage maskImage = this.maskImage;
		// The cast needs the mask raster to be backed by a DataBufferInt; any other buffer type
		// throws ClassCastException here.
		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();	// TODO: <<5 here on a bitmap!

		// With no clip, the whole destination drawable is the clip, so only the source bounds
		// limit the writes.
		if( dstClipOnSurface == null )
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
		}

		// Shifting a negative source start onto the destination keeps the two aligned: srcX -3
		// with dstX 10 becomes source column 0 drawn at destination 13.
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
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		// Adding toDestX or toDestY maps a source coordinate to the destination; subtracting maps
		// back.
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

		for( Box box : dstClipOnSurface )
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// If the source rectangle misses the box, the narrowed bounds cross and the loops
			// below run zero times.
			if( dx1 < srcX + toDestX ) dx1 = srcX + toDestX;
			if( dy1 < srcY + toDestY ) dy1 = srcY + toDestY;
			if( dx2 > srcX2 + toDestX ) dx2 = srcX2 + toDestX;	// TODO: src Pict dimensions are wrong here
			if( dy2 > srcY2 + toDestY ) dy2 = srcY2 + toDestY;
			for( int y=dy1; y<dy2; y++ )
			{
				// The source index counts bits, not ints: row times bits per row, plus the column.
				int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
				int dstix = y*dstStride + dx1;
				int maskix = (y-dstY)*maskStride + (dx1-dstX);

				for( int x = dx1; x < dx2; x++ )
				{
					// srcix>>5 picks the int, and 31 minus the low five bits picks the bit, most
					// significant first.
					int sv = ((srcRawStorage[srcix>>5])>>>(31-(srcix&0x1F)))&1;
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					// A clear source bit gives factor 255, which leaves the destination byte
					// unchanged.
					int fbA = 255-sv*(mv>>>24);
					int fbR = 255-sv*((mv>>>16)&0xFF);
					int fbG = 255-sv*((mv>>>8)&0xFF);
					int fbB = 255-sv*(mv&0xFF);

					// Adding 127 before dividing by 255 rounds to nearest: alpha 200 with factor
					// 128 gives 25727/255 = 100.
					int da = ((dv>>>24)*fbA+127)/255;
					int dr = (((dv>>>16)&0xFF)*fbR+127)/255;
					int dg = (((dv>>>8)&0xFF)*fbG+127)/255;
					int db = ((dv&0xFF)*fbB+127)/255;

					dstRawStorage[dstix] = (da<<24) | (dr<<16) | (dg<<8) | db;

					srcix++;
					dstix++;
					maskix++;
				}
			}
		}
	}
}
