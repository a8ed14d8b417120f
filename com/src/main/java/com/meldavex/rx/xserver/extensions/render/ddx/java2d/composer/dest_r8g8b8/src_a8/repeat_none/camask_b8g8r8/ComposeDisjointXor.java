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
 * Composer for an r8g8b8 destination with a b8g8r8 per-channel mask. The destination is only scaled
 * by 255 minus the source alpha times the mask, per channel, in place.
 */
public class ComposeDisjointXor implements IComposer
{
	//Instance Variables ------------------------------------------------------
	
	//Reference to the mask image which should use DirectColorModel with the following bit masks:
	//Ra = 0x000000FF
	//Rr = 0x000000FF
	//Rg = 0x0000FF00
	//Rb = 0x00FF0000
	private final BufferedImage maskImage;

	//Constructors ------------------------------------------------------------
	
	public ComposeDisjointXor( BufferedImage maskImage )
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

		// getData returns a fresh copy of the raster each call. The image width is taken as the
		// row stride of the int buffer.
		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		int fbDiv = 255;
		
		if( dstClipOnSurface == null )
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
		}

		// The destination shifts with the source so that pixel pairs stay matched. For example,
		// srcX -4 and dstX 0 become 0 and 4.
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
				// srcX+toDestX reduces to dstX. Boxes clamped to zero width or height are skipped
				// because the loops do not run.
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

			// The mask is addressed relative to (dstX, dstY), and it must be at least as large as
			// the clamped area.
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
					
					int faR = 0;
					int faG = 0;
					int faB = 0;
					
					int faDivR = (mv & 0x000000FF);
					int faDivG = ((mv >>> 8) & 0x000000FF);
					int faDivB = ((mv >>> 16) & 0x000000FF);

					if( faDivR == 0 )
					{
						faDivR = 0;
						faR = 0x7FFFFFFF;
					}

					if( faDivG == 0 )
					{
						faDivG = 0;
						faG = 0x7FFFFFFF;
					}

					if( faDivB == 0 )
					{
						faDivB = 0;
						faB = 0x7FFFFFFF;
					}

					if( faR > 255 ) faR = 255;
					if( faG > 255 ) faG = 255;
					if( faB > 255 ) faB = 255;
					
					// Mask red is the low byte and mask blue is bits 16-23, the reverse of the
					// destination layout. Mask 0 keeps a channel and mask 255 clears it.
					int fbR = 255-(mv & 0x000000FF);
					int fbG = 255-((mv >>> 8) & 0x000000FF);
					int fbB = 255-((mv >>> 16) & 0x000000FF);

					if( fbR > 255 ) fbR = 255;
					if( fbG > 255 ) fbG = 255;
					if( fbB > 255 ) fbB = 255;

					int dr = ((dv >>> 16) & 0x000000FF);
					int dg = ((dv >>> 8) & 0x000000FF);
					int db = (dv & 0x000000FF);

					// This is a rounded scaling. For example, dr 255 and fbR 128 give
					// (32640+127)/255 = 128, and results stay within 0..255, so the channels do
					// not overlap when packed.
					int r = (((dr * fbR) + 0x7f) / fbDiv);    // (rd * fbR+127)/255
					int g = (((dg * fbG) + 0x7f) / fbDiv);
					int b = (((db * fbB) + 0x7f) / fbDiv);
					
					// Bits 24-31 are always written as 0.
					dstRawStorage[dstix] = (r << 16 | g << 8 | b);
					
					dstix++;
					maskix++;
				}
			}
		}
	}
}
