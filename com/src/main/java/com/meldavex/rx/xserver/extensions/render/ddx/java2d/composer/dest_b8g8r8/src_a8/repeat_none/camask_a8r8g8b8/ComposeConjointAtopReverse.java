/*
 * Scales each covered channel of a b8g8r8 destination in place by the mask channel times the a8
 * source alpha. compose reads the destination surface's int storage, a copy of the mask image's
 * int pixels and the source's byte storage. For each box of the clip region it clamps the box to
 * the source rectangle placed at (dstX, dstY). It then walks the rows, advancing destination and
 * mask indices together. The source byte is looked up by subtracting the destination-minus-source
 * offset. The mask image is the only field, and nothing else persists between calls.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_none.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.IRegionFactory;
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
 * Conjoint reverse atop with a per-channel mask into b8g8r8. Each covered destination channel ends
 * as dst*m/255, m being the mask channel times the source alpha, the same result as
 * ComposeAtopReverse.
 */
public class ComposeConjointAtopReverse implements IComposer {
	
	private final BufferedImage maskImage;

	public ComposeConjointAtopReverse(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	public void compose(final Picture srcPicture,final Picture dstPicture, Region dstClipOnSurface,
			
			int srcX, int srcY,
			 
			int dstX,	int dstY){
		
		//destInfo
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();			
		final int dstRawStorage[] = (int[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();		
	
		
		// BufferedImage.getData hands back a copy, so this mask array is only read. The width is
		// taken as the row stride, so the mask must have one int per pixel and no padding.
		final int[] maskRawStorage = ((DataBufferInt) this.maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();		
		// The a8 source alpha scales each mask channel (alpha_s = Sa * M).
		ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
		
		// A missing clip falls back to the drawable's full extent.
		if(dstClipOnSurface == null){
			final IRegionFactory fact = RegionFactory.getInstance();
			dstClipOnSurface =	fact.createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		// Negative source origins become 0, and the destination origin moves by the same amount.
		// For example, srcY = -2 and dstY = 5 become 0 and 7.
		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}				
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}
		
		final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		
		// The exclusive far edges of the source are its size plus its surface translation.
		final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		
		final int toDestX = dstX - srcX;
		final int toDestY = dstY - srcY;
		// Each box is cut to the destination-space rectangle covered by the source. A box that
		// ends up empty runs no iterations.
		for(final Box box : dstClipOnSurface){						
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
			if (dx1 < srcX + toDestX) {
				dx1 = srcX + toDestX;
			}
			if (dy1 < srcY + toDestY) {
				dy1 = srcY + toDestY;
			}
			if (dx2 > srcX2 + toDestX) {
				dx2 = srcX2 + toDestX;
			}
			if (dy2 > srcY2 + toDestY) {
				dy2 = srcY2 + toDestY;
			}
			
			
			
			for(int y=dy1;y<dy2;y++){
				int dstix = (y *dstStride) +dx1;				
				// The mask index counts from (dstX, dstY), so the mask lines up with the
				// destination origin.
				int maskix = ((y-dstY) * maskStride)+(dx1 - dstX);								
				for(int x=dx1;x<dx2;x++){
					
					final int dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];
					// & 0xff makes the signed source byte 0..255.
					int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;
					//check fa
					final int faDivR = (mv >>> 16) & 255;
					final int faDivG = (mv >>> 8)& 255;
					final int faDivB = (mv)& 255;
					
					//periksa zero
					int faR,faG,faB;
					faR = faDivR == 0 ? Integer.MAX_VALUE : 65025 / faDivR;
					faG = faDivG ==0 ? Integer.MAX_VALUE : 65025  / faDivG;
					faB = faDivB ==0 ? Integer.MAX_VALUE : 65025 / faDivB;
					
					faR = (faR > 255) ? 0 :255 - faR;
					faG = (faG > 255) ? 0 :255 - faG;
					faB = (faB > 255) ? 0 :255 - faB;					
					
					
					//check fb
					final int fb = 255;
					int fbR,fbG,fbB;
					// Multiplying and then dividing by 255 leaves the mask byte times the source
					// alpha unchanged, so fb = m in 0..255.
					fbR = (255 * ((sa * ((mv >>> 16) & 255) + 127) / 255)) / 255;
					fbG = (255 * ((sa * ((mv >>> 8)& 255) + 127) / 255)) / 255;
					fbB = (255 * ((sa * ((mv)& 255) + 127) / 255)) / 255;
					
					
					fbR = fbR > 255 ? 255 :fbR;
					fbG = fbG > 255 ? 255 : fbG;
					fbB = fbB > 255 ? 255: fbB;
					
					// Red is the low destination byte and blue bits 16-23, while mask red is bits
					// 16-23. Destination 200 with sa = 255 and mask 64 gives factor 64, then
					// (12800 + 127) / 255 = 50.
					final int dr = (((dv) & 255) * fbR + 127) /255;
					final int dg = (((dv >>> 8) & 255) * fbG + 127) /255;
					final int db = (((dv >>> 16) & 255) * fbB + 127) /255;
					
					
					// The channels are repacked in b8g8r8 order, and the top byte is cleared.
					dstRawStorage[dstix] = db << 16 | dg << 8 | dr;							
					dstix++;
					maskix++;
				}	
			}				
				
			
		}
	} // compose
	
}
