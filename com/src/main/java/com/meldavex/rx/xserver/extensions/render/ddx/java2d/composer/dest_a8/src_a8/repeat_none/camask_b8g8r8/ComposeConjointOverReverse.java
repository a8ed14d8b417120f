/*
 * Blends an 8-bit source alpha plane into an 8-bit destination alpha plane in place, leaving each
 * covered destination byte at roughly the larger of s and d. compose reads the raw byte arrays and
 * strides of both drawables' buffers and the mask's int array. It uses the destination extents
 * when no clip region is passed. It then trims each clip box to the source area mapped into
 * destination coordinates and rewrites that box row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_none.camask_b8g8r8;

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

public class ComposeConjointOverReverse implements IComposer {

	/**
	 * Its raster must be backed by a DataBufferInt for the cast in compose, and its width is taken
	 * as the mask row stride.
	 */
	private final BufferedImage maskImage;

	public ComposeConjointOverReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner=dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner=srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte [] dstRawStorage= (byte[]) surfaceBuffer.getRawStorage();
		int dstStride=surfaceBuffer.getStorageStride();
		
		ISurfaceBuffer srcBuffer=srcOwner.getBuffer();
		byte [] srcRawStorage  = (byte[]) srcBuffer.getRawStorage(); 
		int srcStride=srcBuffer.getStorageStride();
		
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData(); 
		int maskStride = maskImage.getWidth();
				
		if(dstClipOnSurface == null){
			dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents());			
		}
					
		// A negative source origin is moved to zero and the destination origin is pushed the same
		// way, so srcX -3 with dstX 10 becomes 0 and 13.
		if(srcX<0){
			dstX= dstX-srcX;
			srcX=0;
		}
		if(srcY<0){
			dstY= dstY-srcY;
			srcY=0;
		}
						
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

		int srcX2= srcPicture.getDrawable().getWidth()  + translation.x;
		int srcY2= srcPicture.getDrawable().getHeight() + translation.y;

		// Source-to-destination offset; after the shift above, srcX + toDestX equals dstX, the
		// left limit every box is cut to.
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;	
			
		for(Box box : dstClipOnSurface){

			// clip box (x1,y1,x2,y2)		
			int dx1= box.getX1();
			int dy1= box.getY1();
			int dx2= box.getX2();
			int dy2= box.getY2();

			// A box lying wholly outside the source comes out with its start at or past its end,
			// so the loops below run zero times for it.
			if(dx1 < srcX + toDestX){dx1 = srcX + toDestX;}
			if(dy1 < srcY + toDestY){dy1 = srcY + toDestY;}
			if(dx2 > srcX2+ toDestX){dx2 = srcX2+ toDestX;}
			if(dy2 > srcY2+ toDestY){dy2 = srcY2+ toDestY;}
			
			// Combine ( s OP d ) and store in dst
			for(int y = dy1; y < dy2; y++){
				
				// Only the row start is computed here; the three offsets then advance together by
				// one byte or word per pixel.
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				
				for(int x = dx1; x < dx2; x++){

					byte sv= srcRawStorage[srcix];
					byte dv= dstRawStorage[dstix];
					
					int mv = maskRawStorage[maskix]; //TODO: crear un colorbyte
					
					// fa = 1 - d/s
					int faDivA= sv&0xff;
					// faA is 255*d/s (MAX_VALUE for s 0); above 255 it ends as 0, else as 255 minus it.
					int faA= faDivA == 0 ? Integer.MAX_VALUE : (255*(dv&0xff))/faDivA;
					
					faA = faA > 255 ? 0 : 255 - faA; //clamp
					
					//s*faA + d, Saturate
					int da= ((sv&0xff)*faA + 255*(dv&0xff) +127) / 255;
					// The result is about d + max(s - d, 0). For s 128 and d 64 that is (16384 +
					// 16320 + 127)/255 = 128.
					if(da>255){ da = 255; };
	
					//store in Dst
					dstRawStorage[dstix] = (byte) da;

					//increment ptr's
					srcix++; dstix++; maskix++;
										
				}//X

			}//Y
			
		}//RegionExtent
		
	}//Compose

}
