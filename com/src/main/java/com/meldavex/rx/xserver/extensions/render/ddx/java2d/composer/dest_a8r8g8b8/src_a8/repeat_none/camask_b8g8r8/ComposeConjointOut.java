/*
 * Composites an 8-bit alpha-only source onto a 32-bit ARGB destination surface with the conjoint
 * Out rule when the source does not repeat. compose reads the destination int array, the source
 * byte array and the mask int array. It then walks every box of the clip region, cut down to the
 * area the source covers, and rewrites each destination pixel in place. Each written pixel carries
 * only the new alpha in its top byte.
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

public class ComposeConjointOut implements IComposer
{
	/**
	 * Mask image fixed at construction; compose reads its pixels on each call and never writes to
	 * it.
	 */
	private final BufferedImage maskImage;
	
	public ComposeConjointOut( BufferedImage maskImage )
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
		
		// The cast requires an int-backed raster, and taking the width as stride assumes one int
		// per mask pixel with no row padding.
		final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		
		
		if( dstClipOnSurface == null )
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
		}
		
		// A negative source origin moves to zero and the destination origin shifts by the same
		// amount, so srcX -3 with dstX 10 becomes srcX 0 and dstX 13; the mask, indexed from dstX,
		// shifts with it.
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
			// Clamps the box to the source rectangle placed in destination space: with toDestX 13
			// and a source 50 wide, a box spanning x 0..100 shrinks to 13..63, and a box that
			// misses the source leaves the loops empty.
			if( dy1 < (srcY + toDestY) ){ dy1 = srcY + toDestY; }
			if( dx2 > (srcX2 + toDestX) ){ dx2 = srcX2 + toDestX; }
			if( dy2 > (srcY2 + toDestY) ){ dy2 = srcY2 + toDestY; }
						
			for( int y = dy1 ; y < dy2 ; y++ )
			{
				int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				int maskix = ((y-dstY) * maskStride) + (dx1-dstX);
								
				for( int x = dx1 ; x < dx2 ; x++ )
				{
					final byte sv = srcRawStorage[srcix];
					final int dv = dstRawStorage[dstix];					
					final int mv = maskRawStorage[maskix];
					
					
					// factor A
					int faDivA = (sv&0xff);
					
					// The source factor is 255 minus min(255, 255*destAlpha/srcAlpha). With
					// destination alpha 64 and source 255, the result is (255*191+127)/255 = 191.
					int faA = (faDivA == 0)?Integer.MAX_VALUE:(255*(dv>>>24))/faDivA;
					// A ratio above 255 gives factor 0; a zero source alpha maps to
					// Integer.MAX_VALUE, so it lands there too instead of dividing by zero.
					faA = (faA>255)?0:(255-faA);					
					
					
					
					// result
					final int da = ((((sv&0xff) * faA) + 0x7f)/255);
					
					// Only the alpha byte is stored; red, green and blue of the destination become
					// zero.
					dstRawStorage[dstix] = (da<<24);
						
					srcix++;
					dstix++;
					maskix++;
				}
			}
		}
	}
}
