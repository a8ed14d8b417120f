/*
 * Blends a source picture into an int-packed destination surface, one color channel at a time. The
 * source factor is the destination's transparency divided by the mask byte. The destination factor
 * is the mask's complement divided by the destination alpha, and both factors clamp to 255. The
 * source counts as opaque and its low byte pairs with destination red. Clip boxes come from the
 * region, or from the whole drawable, and are clamped to the mapped source extent before each row
 * walks source, destination and mask in step.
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

public class ComposeDisjointXor implements IComposer
{
	//--------------------------------------------------------------------------
	private final BufferedImage maskImage;
	//--------------------------------------------------------------------------
	public ComposeDisjointXor( BufferedImage maskImage )
	{
		this.maskImage = maskImage;
	}
	//--------------------------------------------------------------------------
	@Override
	public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY )
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int dstRawStorage[] = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int srcRawStorage[] = (int[])srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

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
			// A negative source origin shifts both the destination and the mask origin by the same
			// amount.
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

			int srcix;
			int dstix;
			int maskix;
			
			// loops y lines for the rectangle to blend source and destination
			// buffers
			for( int y=dy1; y<dy2; y++ )
			{
				// compute the start index for the src, dst and mask buffers
				srcix = (y-toDestY)*srcStride + (dx1-toDestX);
				dstix = y*dstStride + dx1;
				maskix = (y-dstY)*maskStride + (dx1-dstX);
				
				for( int x=dx1; x<dx2; x++ )
				{
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					
					int faA;
					int faR;
					int faG;
					int faB;
					// The alpha divisor is fixed at 255, so it is never zero and faA reduces to
					// 255 minus the destination alpha.
					int faDivA = 0xff;
					int faDivR = mv&0xff;
					int faDivG = (mv>>>8)&0xff;
					int faDivB = (mv>>>16)&0xff;
					faA = 255*(255-((dv>>>24))) / faDivA;
					// A zero mask byte makes the factor clamp to 255. Example: destination alpha
					// 128 and mask byte 200 give 255*127/200 = 161.
					faR = faDivR == 0 ? 0x7fffffff : 255*(255-((dv>>>24))) / faDivR;
					faG = faDivG == 0 ? 0x7fffffff : 255*(255-((dv>>>24))) / faDivG;
					faB = faDivB == 0 ? 0x7fffffff : 255*(255-((dv>>>24))) / faDivB;
					if( faA > 255 ) faA = 255;
					if( faR > 255 ) faR = 255;
					if( faG > 255 ) faG = 255;
					if( faB > 255 ) faB = 255;
					
					int fbA;
					int fbR;
					int fbG;
					int fbB;
					int fbDiv = dv >>> 24;
					// With destination alpha 128 and mask byte 200, fbR is 255*55/128 = 109. fbA
					// is 0 unless the alpha is 0, in which case it clamps to 255.
					fbA = fbDiv == 0 ? 0x7fffffff : 0*255 / fbDiv;
					fbR = fbDiv == 0 ? 0x7fffffff : 255*(255-(mv&0xff)) / fbDiv;
					fbG = fbDiv == 0 ? 0x7fffffff : 255*(255-((mv>>>8)&0xff)) / fbDiv;
					fbB = fbDiv == 0 ? 0x7fffffff : 255*(255-((mv>>>16)&0xff)) / fbDiv;
					if( fbA > 255 ) fbA = 255;
					if( fbR > 255 ) fbR = 255;
					if( fbG > 255 ) fbG = 255;
					if( fbB > 255 ) fbB = 255;
					// Example: alpha 128 gives (255*127+127)/255 = 127, while alpha 0 makes faA
					// and fbA both 255, so the result is (65025+127)/255 = 255.
					int da = (255*faA + ((dv>>>24))*fbA + 127) / 255;
					if( da > 255 ) da = 255;
					// Continuing the example with source red 100 and destination red 80 gives
					// (100*161 + 80*109 + 127)/255 = 24947/255 = 97.
					int dr = ((sv&0xff)*faR + ((dv>>>16)&0xff)*fbR + 127) / 255;
					if( dr > 255 ) dr = 255;
					int dg = (((sv>>>8)&0xff)*faG + ((dv>>>8)&0xff)*fbG + 127) / 255;
					if( dg > 255 ) dg = 255;
					int db = ((((sv>>>16)&0xff))*faB + (dv&0xff)*fbB + 127) / 255;
					if( db > 255 ) db = 255;
					
					// Every factor is non-negative and each channel is clamped to 255 above, so
					// each value fits its byte before packing.
					dstRawStorage[dstix] = ((da)<<24) | ((dr)<<16) | ((dg)<<8) | (db);
					
					srcix++;
					dstix++;
					maskix++;
				}
			}
		}
		
	}
	//--------------------------------------------------------------------------
}
