/*
 * Adds a source picture's colors onto an int-packed destination surface over each clip box, after
 * clamping the box to the source extent. The destination's share of each color channel is scaled
 * by a factor built from the matching mask byte and the destination alpha. The source is treated
 * as fully opaque, so its channels are added at full weight and the result alpha always clamps to
 * 255. Source, destination and mask are walked in step along each row: the source through toDestX,
 * toDestY and the mask relative to dstX, dstY.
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

public class ComposeDisjointOver implements IComposer
{
	//--------------------------------------------------------------------------
	private final BufferedImage maskImage;
	//--------------------------------------------------------------------------
	public ComposeDisjointOver( BufferedImage maskImage )
	{
		this.maskImage = maskImage;
	}
	//--------------------------------------------------------------------------
	@Override
	public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY )
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		// Both surfaces must expose int[] raw storage, or the casts below fail.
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
			dstX -= srcX;
			srcX = 0;
		}
		if( srcY < 0 )
		{
			dstY -= srcY;
			srcY = 0;
		}
		
		Point translation = PictureComposeJ2D.getSurfaceTranslation( srcPicture );
		
		// These are the exclusive right and bottom edges of the source in its surface buffer, and
		// they clamp each clip box below.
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
					
					int fbA;
					int fbR;
					int fbG;
					int fbB;
					int fbDiv = dv >>> 24;
					// fbA is 0 for any nonzero destination alpha and 255 when that alpha is 0.
					// Since da starts from 255*255, it always clamps to 255.
					fbA = fbDiv == 0 ? 0x7fffffff : 0*255 / fbDiv;
					fbR = fbDiv == 0 ? 0x7fffffff : 255*(255-(mv&0xff)) / fbDiv;
					fbG = fbDiv == 0 ? 0x7fffffff : 255*(255-((mv>>>8)&0xff)) / fbDiv;
					fbB = fbDiv == 0 ? 0x7fffffff : 255*(255-((mv>>>16)&0xff)) / fbDiv;
					if( fbA > 255 ) fbA = 255;
					if( fbR > 255 ) fbR = 255;
					if( fbG > 255 ) fbG = 255;
					if( fbB > 255 ) fbB = 255;
					int da = (255*255 + ((dv>>>24))*fbA + 127) / 255;
					if( da > 255 ) da = 255;
					// The source low byte pairs with destination red. Example: sR 100, dR 80 and
					// fbR 255 give (25500+20400+127)/255 = 180, and the clamp catches sums above
					// 255.
					int dr = (255*(sv&0xff) + ((dv>>>16)&0xff)*fbR + 127) / 255;
					if( dr > 255 ) dr = 255;
					int dg = (255*((sv>>>8)&0xff) + ((dv>>>8)&0xff)*fbG + 127) / 255;
					if( dg > 255 ) dg = 255;
					int db = (255*((sv>>>16)&0xff) + (dv&0xff)*fbB + 127) / 255;
					if( db > 255 ) db = 255;
					
					dstRawStorage[dstix] = ((da)<<24) | ((dr)<<16) | ((dg)<<8) | (db);
					
					// All three indices advance together, so each row of the box reads contiguous
					// pixels in every buffer.
					srcix++;
					dstix++;
					maskix++;
				}
			}
		}
		
	}
	//--------------------------------------------------------------------------
}
