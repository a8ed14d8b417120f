/*
 * Composites an 8-bit alpha-only source onto a 32-bit ARGB destination surface with a conjoint
 * Over rule when the source does not repeat. compose resolves the clip, aligns negative source
 * origins and maps source coordinates into destination space. It then visits each destination
 * pixel inside every clip box that the source covers. New alpha adds the full source alpha to the
 * destination alpha scaled by a factor. Each color channel is the destination color scaled by a
 * factor built from the source alpha and one mask byte.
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

public class ComposeConjointOver implements IComposer
{
	private final BufferedImage maskImage;
	
	public ComposeConjointOver( BufferedImage maskImage )
	{
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose( final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY )
	{
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		

		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		
		final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		
		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		
		final byte[] srcRawStorage = (byte[])srcBuffer.getRawStorage();
		final int srcStride = srcBuffer.getStorageStride();
		
		// The mask raster must be int-backed, and its width serves as the row stride, one int per
		// pixel.
		final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		
		
		if( dstClipOnSurface == null )
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
		}
		
		// A negative source offset is folded into the destination offset, so srcY -2 with dstY 5
		// becomes srcY 0 and dstY 7.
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
		
		// Adding this offset to a source coordinate gives the destination coordinate of the same
		// pixel.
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
			// Limits the box to where source pixels exist; without it the source index would run
			// past the source rows or columns.
			if( dy1 < (srcY + toDestY) ){ dy1 = srcY + toDestY; }
			if( dx2 > (srcX2 + toDestX) ){ dx2 = srcX2 + toDestX; }
			if( dy2 > (srcY2 + toDestY) ){ dy2 = srcY2 + toDestY; }
						
			for( int y = dy1 ; y < dy2 ; y++ )
			{
				int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				// Source, destination and mask each keep their own row index, and all three
				// advance by one per pixel.
				int maskix = ((y-dstY) * maskStride) + (dx1-dstX);
								
				for( int x = dx1 ; x < dx2 ; x++ )
				{
					final byte sv = srcRawStorage[srcix];
					final int dv = dstRawStorage[dstix];					
					final int mv = maskRawStorage[maskix];
					
					
					// factor OV
					final int fbDiv = (dv >>> 24);
					int fbA = (fbDiv == 0)?Integer.MAX_VALUE:(255*(sv&0xff))/fbDiv;
					int fbR = (fbDiv == 0)?Integer.MAX_VALUE:((sv&0xff) * (mv&0x000000ff))/fbDiv;
					int fbG = (fbDiv == 0)?Integer.MAX_VALUE:((sv&0xff) * ((mv >>> 8)&0x000000ff))/fbDiv;
					int fbB = (fbDiv == 0)?Integer.MAX_VALUE:((sv&0xff) * ((mv >>> 16)&0x000000ff))/fbDiv;
					
					fbA = (fbA>255)?0:(255-fbA);
					fbR = (fbR>255)?0:(255-fbR);
					fbG = (fbG>255)?0:(255-fbG);
					fbB = (fbB>255)?0:(255-fbB);
					
					
					// result
					int da = (((0xff * (sv&0xff)) + ((dv>>>24) * fbA)) + 0x7f)/255;
					
					// Keeps the summed alpha within one byte; with destination alpha 255 and
					// source alpha 128, fbA is 127 and da = (32640+32385+127)/255 = 255.
					if( da > 255 ){ da = 255; }
					
					
					final int dr = (((dv>>>16)&0xff) * fbR + 0x7f)/255;
					final int dg = (((dv>>>8)&0xff) * fbG + 0x7f)/255;
					final int db = ((dv&0xff) * fbB + 0x7f)/255;
						
					// Source color does not enter the result; only the destination colors, scaled,
					// are written back.
					dstRawStorage[dstix] = (da<<24)|(dr<<16)|(dg<<8)|(db);
						
					srcix++;
					dstix++;
					maskix++;
				}
			}
		}
	}	
}
