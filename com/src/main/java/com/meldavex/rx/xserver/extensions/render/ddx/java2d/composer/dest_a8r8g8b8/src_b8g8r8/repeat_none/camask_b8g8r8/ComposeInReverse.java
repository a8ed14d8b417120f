/*
 * Scales the red, green and blue of an int-packed destination surface by the matching per-channel
 * mask bytes, leaving alpha unchanged. Only the clip boxes covered by the source picture's extent
 * are touched. Source pixels are never read: the source only bounds the area and shifts dstX, dstY
 * when srcX or srcY is negative. The mask is addressed relative to dstX, dstY, and the destination
 * by absolute surface coordinates.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_none.camask_b8g8r8;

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

public class ComposeInReverse implements IComposer
{
	//--------------------------------------------------------------------------
	private final BufferedImage maskImage;
	//--------------------------------------------------------------------------
	public ComposeInReverse( BufferedImage maskImage )
	{
		this.maskImage = maskImage;
	}
	//--------------------------------------------------------------------------
	@Override
	public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY )
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int dstRawStorage[] = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		// The mask buffer is cast to DataBufferInt, so an image with any other buffer type throws
		// here.
		int maskRawStorage[] = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		// without a clip region, use the whole destination drawable
		if( dstClipOnSurface == null )
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
		}
		
		// make sure we are within the src buffer bounds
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
		
		// The source width and height plus its surface translation give the exclusive far edges
		// used to clamp each box.
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y; 
		
		// offset that maps src coords onto dst coords
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
		
		for( Box box : dstClipOnSurface )
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
			// make sure we are within the src buffer bounds
			if( dx1 < (srcX + toDestX) ) dx1 = srcX + toDestX;
			if( dy1 < (srcY + toDestY) ) dy1 = srcY + toDestY;
			if( dx2 > (srcX2 + toDestX) ) dx2 = srcX2 + toDestX;
			if( dy2 > (srcY2 + toDestY) ) dy2 = srcY2 + toDestY;

			int dstix;
			int maskix;
			
			// loops y lines for the rectangle to blend mask and destination
			// buffers
			for( int y=dy1; y<dy2; y++ )
			{
				// compute the start index for the dst and mask buffers
				dstix = y*dstStride + dx1;
				// The mask row and column count from the adjusted dstX, dstY. Example: dstX 10 and
				// dx1 14 start at mask column 4.
				maskix = (y-dstY)*maskStride + (dx1-dstX);
				
				for( int x=dx1; x<dx2; x++ )
				{
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					
					// An fbA of 255 keeps alpha as it is, because (a*255+127)/255 is exactly a.
					int fbA = 0xff;
					int fbR = mv&0xff;
					int fbG = (mv>>>8)&0xff;
					int fbB = (mv>>>16)&0xff;
					int da = (((dv>>>24))*fbA + 127) / 255;
					// The mask low byte scales destination red. Example: red 200 with mask 128
					// gives (25600+127)/255 = 100. A mask byte of 0 clears the channel and 255
					// keeps it.
					int dr = (((dv>>>16)&0xff)*fbR + 127) / 255;
					int dg = (((dv>>>8)&0xff)*fbG + 127) / 255;
					int db = ((dv&0xff)*fbB + 127) / 255;
					
					dstRawStorage[dstix] = ((da)<<24) | ((dr)<<16) | ((dg)<<8) | (db);
					
					dstix++;
					maskix++;
				}
			}
		}
		
	}
	//--------------------------------------------------------------------------
}
