/*
 * Composites an 8-bit alpha-only source onto a 32-bit ARGB destination surface with Over in
 * reverse when the source does not repeat. compose resolves the clip, aligns negative source
 * origins and walks each destination pixel inside the clip boxes that the source covers. The
 * destination alpha is kept in full and the source alpha, scaled by a factor, is added to it. The
 * color bytes of the destination stay as they were.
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

public class ComposeConjointOverReverse implements IComposer
{
	private final BufferedImage maskImage;
	
	public ComposeConjointOverReverse( BufferedImage maskImage )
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
		
		// The mask must be backed by an int buffer; the stride taken from the width assumes
		// unpadded rows.
		final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		
		
		if( dstClipOnSurface == null )
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
		}
		
		// Shifting the destination origin by the same amount as the source keeps the two aligned
		// once the source origin is moved to zero.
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
		
		// Maps a source coordinate to its destination coordinate; used for clamping boxes and
		// computing the source index.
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
			// Cuts the box to the source rectangle in destination space, with the source's surface
			// translation added to its far edges.
			if( dy1 < (srcY + toDestY) ){ dy1 = srcY + toDestY; }
			if( dx2 > (srcX2 + toDestX) ){ dx2 = srcX2 + toDestX; }
			if( dy2 > (srcY2 + toDestY) ){ dy2 = srcY2 + toDestY; }
						
			for( int y = dy1 ; y < dy2 ; y++ )
			{
				int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				// The mask is addressed relative to dstX,dstY, the adjusted destination origin.
				int maskix = ((y-dstY) * maskStride) + (dx1-dstX);
								
				for( int x = dx1 ; x < dx2 ; x++ )
				{
					final byte sv = srcRawStorage[srcix];
					final int dv = dstRawStorage[dstix];					
					final int mv = maskRawStorage[maskix];
					
					
					// factor A
					int faDivA = (sv&0xff);
					
					// The three mask bytes, low to high, give red, green and blue divisors, each
					// guarded against zero like the alpha one.
					int faDivR = (mv&0x000000ff);
					int faDivG = ((mv >>> 8)&0x000000ff);
					int faDivB = ((mv >>> 16)&0x000000ff);
					
					// faA is 255*destAlpha/srcAlpha, so the source factor becomes 255 minus that,
					// floored at 0.
					int faA = (faDivA == 0)?Integer.MAX_VALUE:(255*(dv>>>24))/faDivA;
					int faR = (faDivR == 0)?Integer.MAX_VALUE:(255*(dv>>>24))/faDivR;
					int faG = (faDivG == 0)?Integer.MAX_VALUE:(255*(dv>>>24))/faDivG;
					int faB = (faDivB == 0)?Integer.MAX_VALUE:(255*(dv>>>24))/faDivB;
					
					// A source alpha of zero yields factor 0, so the new alpha then equals the
					// destination alpha.
					faA = (faA>255)?0:(255-faA);
					faR = (faR>255)?0:(255-faR);
					faG = (faG>255)?0:(255-faG);
					faB = (faB>255)?0:(255-faB);
					
					// result
					int da = (((sv&0xff) * faA) + (255*(dv>>>24)+0x7f))/255;
					
					// Caps alpha at one byte. Example: destination alpha 64, source alpha 128
					// gives faA 255*64/128 = 127, factor 128, and da = (128*128+16320+127)/255 =
					// 128.
					if( da > 255 ){ da = 255; }
					
					// The color bytes are copied back from the destination unchanged.
					final int dr = (dv>>>16)&0xff;
					final int dg = (dv>>>8)&0xff;
					final int db = dv&0xff;
					
					dstRawStorage[dstix] = (da<<24)|(dr<<16)|(dg<<8)|(db);
						
					
					srcix++;
					dstix++;
					maskix++;
				}
			}
		}
	}	
}
