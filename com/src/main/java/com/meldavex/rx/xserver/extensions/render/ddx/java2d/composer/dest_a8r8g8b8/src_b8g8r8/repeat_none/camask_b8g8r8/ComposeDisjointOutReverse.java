/*
 * Darkens the red, green and blue of an int-packed destination surface by a per-channel mask,
 * inside the clip boxes that the source picture covers. Source pixels are never read; only the
 * source size and offset bound the area. Each color factor is 255 minus the matching mask byte,
 * scaled by 255 and divided by the destination alpha, then clamped to 255. The destination alpha
 * always ends at 0. The mask is indexed relative to dstX, dstY, and the destination by surface
 * coordinates.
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

public class ComposeDisjointOutReverse implements IComposer
{
	//--------------------------------------------------------------------------
	private final BufferedImage maskImage;
	//--------------------------------------------------------------------------
	public ComposeDisjointOutReverse( BufferedImage maskImage )
	{
		// The mask must be backed by a DataBufferInt, since compose casts its buffer, and its
		// width is used as its row length.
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
			// Example: srcX -3 with dstX 10 gives srcX 0 and dstX 13, which drops the three
			// columns left of the source.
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
				maskix = (y-dstY)*maskStride + (dx1-dstX);
				
				for( int x=dx1; x<dx2; x++ )
				{
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					
					int fbA;
					int fbR;
					int fbG;
					int fbB;
					int fbDiv = dv >>> 24;
					// fbA is 0 for any nonzero destination alpha and 255 when that alpha is 0, so
					// da is 0 in both cases.
					fbA = fbDiv == 0 ? 0x7fffffff : 0*255 / fbDiv;
					// A zero alpha divisor yields a huge value that clamps to 255. Example: alpha
					// 255 and mask low byte 200 give 255*55/255 = 55, so red 100 becomes
					// (5500+127)/255 = 22.
					fbR = fbDiv == 0 ? 0x7fffffff : 255*(255-(mv&0xff)) / fbDiv;
					fbG = fbDiv == 0 ? 0x7fffffff : 255*(255-((mv>>>8)&0xff)) / fbDiv;
					fbB = fbDiv == 0 ? 0x7fffffff : 255*(255-((mv>>>16)&0xff)) / fbDiv;
					if( fbA > 255 ) fbA = 255;
					if( fbR > 255 ) fbR = 255;
					if( fbG > 255 ) fbG = 255;
					if( fbB > 255 ) fbB = 255;
					int da = (((dv>>>24))*fbA + 127) / 255;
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
