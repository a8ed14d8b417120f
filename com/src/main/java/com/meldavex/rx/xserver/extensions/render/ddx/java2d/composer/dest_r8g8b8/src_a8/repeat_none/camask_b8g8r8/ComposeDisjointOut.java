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
 * Composer for an r8g8b8 destination with a b8g8r8 per-channel mask. It writes straight into the
 * destination surface's int array.
 */
public class ComposeDisjointOut implements IComposer
{
	//Instance Variables ------------------------------------------------------
	
	//Reference to the mask image which should use DirectColorModel with the following bit masks:
	//Ra = 0x000000FF
	//Rr = 0x000000FF
	//Rg = 0x0000FF00
	//Rb = 0x00FF0000
	private final BufferedImage maskImage;

	//Constructors ------------------------------------------------------------
	
	public ComposeDisjointOut( BufferedImage maskImage )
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

		// BufferedImage.getData returns a copy of the raster, so the whole mask is copied on every
		// call. The image width is used as the row stride, so mask rows must have no padding.
		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		// A null clip stands for the whole drawable.
		if( dstClipOnSurface == null )
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
		}

		// The destination moves by the same amount so source and destination stay aligned. For
		// example, srcX -3 and dstX 10 become 0 and 13.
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
		for( Box box : dstClipOnSurface )
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			//Clamp the destination values to the mask input rect boundaries if necessary
			if( dx1 < srcX+toDestX )
			{
				// srcX+toDestX equals dstX, so columns left of the mask origin are dropped. If
				// clamping leaves dx2 <= dx1, the box runs no iterations.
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

			// Mask pixel (0,0) sits at (dstX, dstY). The mask must cover the clamped box, or
			// indexing throws ArrayIndexOutOfBoundsException.
			for( int y=dy1; y<dy2; y++ )
			{
				//Get the 1D index of the destination horizontal scanline
				int dstix = (y * dstStride) + dx1;

				//Get the index of the mask horizontal scanline
				int maskix = (y-dstY) * maskStride + (dx1-dstX);

				for( int x=dx1; x<dx2; x++ )
				{
					int mv = maskRawStorage[maskix];
					// Every pixel in the clamped box becomes 0, top byte included.
					dstRawStorage[dstix] = 0;
					
					dstix++;
					maskix++;
				}
			}
		}
	}
}
