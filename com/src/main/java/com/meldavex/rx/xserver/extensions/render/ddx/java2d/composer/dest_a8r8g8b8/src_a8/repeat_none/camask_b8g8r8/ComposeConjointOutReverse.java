/*
 * Rewrites a 32-bit ARGB destination surface in place from an 8-bit alpha source and a per-channel
 * int mask when the source does not repeat. compose first resolves the clip, using the whole
 * drawable when none is given, and aligns negative source origins. For each clip box, cut to the
 * source rectangle, it scales every destination channel by its own factor. The mask supplies the
 * red factor from its low byte, green from the next byte and blue from the third. The alpha factor
 * uses 255 in place of a mask byte.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_none.camask_b8g8r8;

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
 * Conjoint Out with source and destination swapped. Each destination channel is scaled by a factor
 * from destination alpha, the source alpha and the mask. Only the source alpha bytes are read.
 */
public class ComposeConjointOutReverse implements IComposer
{
	private final BufferedImage maskImage;
	
	public ComposeConjointOutReverse( BufferedImage maskImage )
	{
		this.maskImage = maskImage;
	}	
	
	@Override
	public void compose( final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY )
	{
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();		

		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		
		final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		// Only the source alpha bytes are read.
		byte[] srcRawStorage = (byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage();
		int srcStride = srcPicture.getDrawable().getDDXDrawable().getBuffer().getStorageStride();
		
		// Mask pixels come from an int-backed raster; using the width as stride means one int per
		// pixel in each row.
		final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		
		
		if( dstClipOnSurface == null )
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
		}
		
		// Negative source origins are pulled to zero and the destination origin is shifted
		// equally, so both still refer to the same pixel.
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
		
		final Point translation = PictureComposeJ2D.getSurfaceTranslation( srcPicture );
		
		final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		
		// Offset from source to destination coordinates; it bounds the boxes and gives the source
		// index for each destination pixel.
		final int toDestX = dstX - srcX;
		final int toDestY = dstY - srcY;
		

		
		for( Box box : dstClipOnSurface )
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
			// clip
			if( dx1 < (srcX + toDestX) ){ dx1 = srcX + toDestX; }
			// Each box is cut to the source rectangle in destination space; srcX2 and srcY2
			// include the surface translation of the source picture, and an empty result skips the
			// loops.
			if( dy1 < (srcY + toDestY) ){ dy1 = srcY + toDestY; }
			if( dx2 > (srcX2 + toDestX) ){ dx2 = srcX2 + toDestX; }
			if( dy2 > (srcY2 + toDestY) ){ dy2 = srcY2 + toDestY; }
						
			for( int y = dy1 ; y < dy2 ; y++ )
			{
				int dstix = y * dstStride + dx1;
				// The mask index counts from the destination origin, so mask pixel 0,0 lines up
				// with dstX,dstY.
				int maskix = ((y-dstY) * maskStride) + (dx1-dstX);
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
								
				for( int x = dx1 ; x < dx2 ; x++ )
				{
					final int dv = dstRawStorage[dstix];					
					final int mv = maskRawStorage[maskix];
					byte sv = srcRawStorage[srcix];
					
					
					// factor B
					final int fbDiv = (dv >>> 24);
					// With destination alpha zero every ratio becomes Integer.MAX_VALUE, so every
					// factor falls to 0 and the whole pixel becomes zero.
					int fbA = (fbDiv == 0)?Integer.MAX_VALUE:(255*(sv & 0xFF))/fbDiv;
					int fbR = (fbDiv == 0)?Integer.MAX_VALUE:((sv & 0xFF) * (mv&0x000000ff))/fbDiv;
					int fbG = (fbDiv == 0)?Integer.MAX_VALUE:((sv & 0xFF) * ((mv >>> 8)&0x000000ff))/fbDiv;
					int fbB = (fbDiv == 0)?Integer.MAX_VALUE:((sv & 0xFF) * ((mv >>> 16)&0x000000ff))/fbDiv;
					
					// Each factor is 255 minus the ratio, floored at 0. With destination alpha 128
					// and source 255 with mask red 64, the red factor is 255-127 = 128, so red 200
					// becomes (200*128+127)/255 = 100.
					fbA = (fbA>255)?0:(255-fbA);
					fbR = (fbR>255)?0:(255-fbR);
					fbG = (fbG>255)?0:(255-fbG);
					fbB = (fbB>255)?0:(255-fbB);
					
					
					// result
					final int da = (((dv>>>24) * fbA) + 0x7f)/255;
					final int dr = (((dv>>>16)&0xff) * fbR + 0x7f)/255;
					final int dg = (((dv>>>8)&0xff) * fbG + 0x7f)/255;
					final int db = ((dv&0xff) * fbB + 0x7f)/255;
						
					// Repacks the four scaled channels as alpha, red, green and blue from high
					// byte to low.
					dstRawStorage[dstix] = (da<<24)|(dr<<16)|(dg<<8)|(db);
						
					dstix++;
					maskix++;
					srcix++;
				}
			}
		}
	}
}
