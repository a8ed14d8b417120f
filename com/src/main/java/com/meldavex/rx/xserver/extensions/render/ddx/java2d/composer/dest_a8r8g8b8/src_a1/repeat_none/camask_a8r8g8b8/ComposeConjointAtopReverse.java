/*
 * Composites a one-bit source through a per-channel ARGB mask onto a 32-bit ARGB destination in
 * place, with factors taken from clamped ratios of destination alpha to mask channel and back.
 * compose picks the clip boxes, using the destination's extents when none is given, and shifts a
 * negative source origin. It trims each box to the source's area in destination space and walks
 * each row with three cursors over source bits, destination words and mask words. Colour comes
 * only from the destination, scaled per channel by Fb.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_none.camask_a8r8g8b8;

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
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;

public class ComposeConjointAtopReverse implements IComposer {
	
/**
 * Read as packed 0xAARRGGBB ints, width ints per row, positioned at the adjusted (dstX, dstY).
 */
private final BufferedImage maskImage;
	
	public ComposeConjointAtopReverse(BufferedImage maskImage){
		this.maskImage = maskImage;
	}

	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		//Get dest raw buffer
		IDDXDrawable dstDrawableDDX = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcDrawableDDX = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer dstBuffer = dstDrawableDDX.getBuffer();
		int[] dstData = (int[]) dstBuffer.getRawStorage();
		int dstDataStride = dstBuffer.getStorageStride();
		
		//Get src raw buffer
		ISurfaceBuffer srcBuffer = srcDrawableDDX.getBuffer();
		int[] srcData = (int[]) srcBuffer.getRawStorage();
		// Bit stride: the int stride times 32, matching the one-bit-per-pixel source indexing.
		int srcDataStride = srcBuffer.getStorageStride() << 5;//32 bits per element
		
		//Get Mask Buffer
		DataBuffer maskDB = maskImage.getData().getDataBuffer();
		int[] maskData = ((DataBufferInt) maskDB).getData();
		int maskDataStride = maskImage.getWidth();
		
		//Get the clip bounds on screen
		if(dstClipOnSurface == null){
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		
		// Sync src and dst
		if(srcX < 0){
			// Moving dstX by -srcX keeps source column 0 on the destination column the negative
			// origin mapped it to: srcX -3 with dstX 10 gives 0 and 13.
			dstX = dstX - srcX;
			srcX = 0;
		}

		if(srcY < 0){
			dstY = dstY - srcY;
			srcY = 0;
		}
		
		Point clipSurfaceTranslation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int clip_x2 = srcPicture.getDrawable().getWidth() + clipSurfaceTranslation.x;
		int clip_y2 = srcPicture.getDrawable().getHeight() + clipSurfaceTranslation.y;
		
		int xDistance = dstX - srcX;
		int yDistance = dstY - srcY;
				
		// A box trimmed to x1 >= x2 or y1 >= y2 writes nothing.
		for(Box curBox : dstClipOnSurface){
			
			
			int x1 = curBox.getX1();
			int y1 = curBox.getY1();
			int x2 = curBox.getX2();
			int y2 = curBox.getY2();
			
			//apply clip region
			if(x1 < srcX + xDistance){
				x1 = srcX + xDistance;
			}
			
			if(y1 < srcY + yDistance){
				y1 = srcY + yDistance;
			}
			
			if(x2 > clip_x2 + xDistance){
				x2 = clip_x2 + xDistance;
			}
			
			if(y2 > clip_y2 + yDistance){
				y2 = clip_y2 + yDistance;
			}
			

			for(int y = y1; y < y2; y++){
				int srcDataPosition = ((y - yDistance) * srcDataStride) + (x1 - xDistance);
				int dstDataPosition = (y * dstDataStride) + x1; 
				int maskImageDataPosition = ((y - dstY) * maskDataStride) + (x1 - dstX); 
				for(int x = x1; x < x2; x++){
					// Word index >> 5, then shift by 31 - (index & 31), so lower positions are
					// higher bits of the word.
					int srcDataValue = (srcData[srcDataPosition >> 5] >>> (31-(srcDataPosition & 31))) & 0x00000001;
					int dstDataValue = dstData[dstDataPosition];
					int maskValue = maskData[maskImageDataPosition];
					
					
					//Operate on fa
					int faDivA = (maskValue >>> 24);
					int faDivR = ((maskValue >>> 16) & 0x000000FF);
					int faDivG = ((maskValue >>> 8) & 0x000000FF);
					int faDivB = (maskValue & 0x000000FF);
					
					
					// Fa starts as 255 * destination alpha / mask channel: alpha 100 over mask
					// alpha 200 gives 127. A zero mask channel yields MAX_VALUE.
					int faA = (faDivA == 0)?Integer.MAX_VALUE: (255*(dstDataValue >>> 24)) / faDivA;
					int faR = (faDivR == 0)?Integer.MAX_VALUE: (255*(dstDataValue >>> 24)) / faDivR;
					int faG = (faDivG == 0)?Integer.MAX_VALUE: (255*(dstDataValue >>> 24)) / faDivG;
					int faB = (faDivB == 0)?Integer.MAX_VALUE: (255*(dstDataValue >>> 24)) / faDivB;
					
					// A ratio past 255, including MAX_VALUE, gives Fa 0; otherwise Fa is 255 minus
					// it, so 127 becomes 128.
					if(faA > 255){
						faA = 0;
					}else{
						faA = 255 - faA;
					}
					
					if(faR > 255){
						faR = 0;
					}else{
						faR = 255 - faR;
					}
					
					if(faG > 255){
						faG = 0;
					}else{
						faG = 255 - faG;
					}
					
					if(faB > 255){
						faB = 0;
					}else{
						faB = 255 - faB;
					}
					
					
					//operate on fb
					int fbDiv = (dstDataValue >>> 24);
					
					// Fb is min(255, 255 * source bit * mask / dst alpha): with the bit set, mask
					// 50 over alpha 100 gives 127. A zero destination alpha yields MAX_VALUE,
					// which the clamp below turns into 255 before it is multiplied.
					int fbA = (fbDiv == 0)?Integer.MAX_VALUE: (255*srcDataValue*(maskValue >>> 24)) / fbDiv;					
					int fbR = (fbDiv == 0)?Integer.MAX_VALUE: (255*srcDataValue*((maskValue >>> 16) & 0x000000FF)) / fbDiv;					
					int fbG = (fbDiv == 0)?Integer.MAX_VALUE: (255*srcDataValue*((maskValue >>> 8) & 0x000000FF)) / fbDiv;					
					int fbB = (fbDiv == 0)?Integer.MAX_VALUE: (255*srcDataValue*(maskValue & 0x000000FF)) / fbDiv;
					
					if(fbA > 255){
						fbA = 255;
					}
					
					if(fbR > 255){
						fbR = 255;
					}
					
					if(fbG > 255){
						fbG = 255;
					}
					
					if(fbB > 255){
						fbB = 255;
					}
					
					
					// faDivA is the mask alpha. Bit 1, mask alpha 200 and destination alpha 100
					// give Fa 128 and Fb 255 (510 capped), so (200*128 + 100*255 + 127) / 255 =
					// 200.
					int dstA = ((srcDataValue*faDivA * faA) + (dstDataValue >>> 24) * fbA + 127) / 255;
					// Each term can reach 255*255, so the quotient can reach 510 and needs this
					// cap.
					if(dstA > 255){
						dstA = 255;
					}
					// With bit 0 every Fb is 0 and the pixel becomes 0, except at destination
					// alpha 0, where Fb is 255 and the colour survives with alpha 0.
					int dstR = (((dstDataValue >>> 16) & 0x000000ff) * fbR + 127) / 255;
					int dstG = (((dstDataValue >>> 8) & 0x000000ff) * fbG + 127) / 255;
					int dstB = ((dstDataValue & 0x000000ff) * fbB + 127) / 255;
					dstData[dstDataPosition] = (dstA << 24) | (dstR << 16) | (dstG << 8) | dstB;
					srcDataPosition ++;
					dstDataPosition ++;
					maskImageDataPosition ++;
				}
			}
		}
	}

}
