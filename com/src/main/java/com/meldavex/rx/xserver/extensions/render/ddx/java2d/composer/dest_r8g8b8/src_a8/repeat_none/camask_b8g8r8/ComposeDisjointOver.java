package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_none.camask_b8g8r8;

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
 * Composer for an r8g8b8 destination with a b8g8r8 per-channel mask. Each destination channel is
 * multiplied in place by 255 minus the source alpha times the matching mask channel.
 */
public class ComposeDisjointOver implements IComposer
{
	//Instance Variables ------------------------------------------------------
	
	//Reference to the mask image which should use DirectColorModel with the following bit masks:
	//Ra = 0x000000FF
	//Rr = 0x000000FF
	//Rg = 0x0000FF00
	//Rb = 0x00FF0000
	private final BufferedImage maskImage;

	//Constructors ------------------------------------------------------------
	
	public ComposeDisjointOver( BufferedImage maskImage )
	{
		this.maskImage = maskImage;
	}
	
	//Methods -----------------------------------------------------------------
	
	/**
	 * @see com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer#compose(com.meldavex.rx.xserver.extensions.render.structures.Picture, com.meldavex.rx.xserver.extensions.render.structures.Picture, com.meldavex.rx.xserver.dix.region.Region, int, int, int, int)
	 */
	public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY )
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		// getData hands back a copy of the raster, so this copies the mask on every call. Rows are
		// read with the image width as stride.
		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData(); 
		int maskStride = maskImage.getWidth();
		
		int fbDiv = 255;
		
		if( dstClipOnSurface == null )
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
		}

		// The same shift is applied to the destination to keep both aligned. For example, srcX -2
		// and dstX 5 become 0 and 7.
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

		//Handle clipping the mask region extents
		Point translation = PictureComposeJ2D.getSurfaceTranslation( srcPicture );
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		
		//Convert X/Y coordinates to relative location on the mask
		int toDestX = dstX-srcX;
		int toDestY = dstY-srcY;


		//Step through all the boxes in the clip rectangles and apply the alpha blending operation to the destination
		// The source is one byte per pixel.
		final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		final byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
		final int srcStride = srcBuffer.getStorageStride();
		for( Box box : dstClipOnSurface )
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			//Clamp the destination values to the mask input rect boundaries if necessary
			if( dx1 < srcX+toDestX )
			{
				// This bound is dstX itself. Once clamped, a box with dx2 <= dx1 produces no
				// pixels.
				dx1 = srcX+toDestX;
			}
			if( dy1 < srcY+toDestY )
			{
				dy1 = srcY+toDestY;
			}
			if( dx2 > (srcX2+toDestX) )
			{
				dx2 = (srcX2+toDestX);
			}
			if( dy2 > (srcY2+toDestY) )
			{
				dy2 = (srcY2+toDestY);
			}

			// Row y of the destination reads mask row y-dstY, so the mask must span every clamped
			// row and column.
			for( int y=dy1; y<dy2; y++ )
			{
				//Get the 1D index of the destination horizontal scanline
				int dstix = (y * dstStride) + dx1;

				//Get the index of the mask horizontal scanline
				int maskix = (y-dstY) * maskStride + (dx1-dstX);

				for( int x=dx1; x<dx2; x++ )
				{
					int dv = dstRawStorage[dstix];
					// Source alpha; it scales each mask channel below (x*y/255).
					int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;
					int mv = maskRawStorage[maskix];
					mv = (sa * (mv >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (mv >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (mv & 0xff) + 127) / 255;
					
					// Red comes from the mask's low byte even though red sits in bits 16-23 of the
					// destination. A full mask channel (255) clears that destination channel, and
					// an empty one (0) leaves it unchanged.
					int fbR = 255-(mv & 0x000000FF);
					int fbG = 255-((mv >>> 8) & 0x000000FF);
					int fbB = 255-((mv >>> 16) & 0x000000FF);

					if( fbR > 255 ) fbR = 255;
					if( fbG > 255 ) fbG = 255;
					if( fbB > 255 ) fbB = 255;

					int dr = ((dv >>> 16) & 0x000000FF);
					int dg = ((dv >>> 8) & 0x000000FF);
					int db = (dv & 0x000000FF);

					// Adding 127 rounds the division. For example, dr 100 and fbR 51 give
					// (5100+127)/255 = 20, and the result never exceeds 255.
					int r = (((dr * fbR) + 0x7f) / fbDiv);    // (rd * fbR+127)/255
					int g = (((dg * fbG) + 0x7f) / fbDiv);
					int b = (((db * fbB) + 0x7f) / fbDiv);
					
					// The alpha byte is not carried over and ends up as 0.
					dstRawStorage[dstix] = (r << 16 | g << 8 | b);
					
					dstix++;
					maskix++;
				}
			}
		}
	}
}
