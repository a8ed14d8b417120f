/*
 * Composites a one-bit source through a per-channel ARGB mask onto a 32-bit ARGB destination in
 * place, using factors built from clamped ratios of destination alpha and mask channels. compose
 * gathers the raw arrays, uses the destination's extents when the clip is null and realigns a
 * negative source origin. It then trims each clip box to the source's bounds in destination space
 * before visiting pixels. Three cursors move in step over source bits, destination words and mask
 * words. Only the destination provides colour; the source bit and mask shape the factors.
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

public class ComposeConjointAtop implements IComposer {
	
	/**
	 * Its int data is read as 0xAARRGGBB, width ints per row, with the adjusted (dstX, dstY) as
	 * its top-left.
	 */
	private final BufferedImage maskImage;
	
	public ComposeConjointAtop(BufferedImage maskImage){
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
		// Shifting by 5 turns the int stride into a bit stride for the packed one-bit source.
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
			// srcX -2 with dstX 5 becomes srcX 0 and dstX 7, dropping source columns that do not
			// exist.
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
				
		// Each box is trimmed on its own; one left empty runs no iterations.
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
				// The mask index counts from the adjusted dstX and dstY, so it is 0 at the
				// destination origin.
				int maskImageDataPosition = ((y - dstY) * maskDataStride) + (x1 - dstX); 
				for(int x = x1; x < x2; x++){
					// Extracts bit (index & 31) of word index >> 5, counting from the most
					// significant bit.
					int srcDataValue = (srcData[srcDataPosition >> 5] >>> (31-(srcDataPosition & 31))) & 0x00000001;
					int dstDataValue = dstData[dstDataPosition];
					int maskValue = maskData[maskImageDataPosition];
					
					
					//Operate on fa
					int faDivA = (maskValue >>> 24);
					int faDivR = ((maskValue >>> 16) & 0x000000FF);
					int faDivG = ((maskValue >>> 8) & 0x000000FF);
					int faDivB = (maskValue & 0x000000FF);
					
					
					// Fa is min(255, 255 * destination alpha / mask channel): alpha 100 over mask
					// 200 gives 127. A zero mask channel yields MAX_VALUE, which the clamps below
					// cap to 255.
					int faA = (faDivA == 0)?Integer.MAX_VALUE: 255*(dstDataValue >>> 24) / faDivA;
					int faR = (faDivR == 0)?Integer.MAX_VALUE: 255*(dstDataValue >>> 24) / faDivR;
					int faG = (faDivG == 0)?Integer.MAX_VALUE: 255*(dstDataValue >>> 24) / faDivG;
					int faB = (faDivB == 0)?Integer.MAX_VALUE: 255*(dstDataValue >>> 24) / faDivB;
					
					if(faA > 255){
						faA = 255;
					}
					
					if(faR > 255){
						faR = 255;
					}
					
					if(faG > 255){
						faG = 255;
					}
					
					if(faB > 255){
						faB = 255;
					}
					
					//operate on fb
					int fbDiv = (dstDataValue >>> 24);
					
					// Fb is 255 minus min(255, 255 * sv * mask / dst alpha): sv 1, mask 100 over alpha 200
					// gives 127, so Fb is 128. A zero alpha or a ratio past 255 gives 0.
					int fbA = (fbDiv == 0)?Integer.MAX_VALUE: (255*srcDataValue*(maskValue >>> 24)) / fbDiv;					
					int fbR = (fbDiv == 0)?Integer.MAX_VALUE: (255*srcDataValue*((maskValue >>> 16) & 0x000000FF)) / fbDiv;					
					int fbG = (fbDiv == 0)?Integer.MAX_VALUE: (255*srcDataValue*((maskValue >>> 8) & 0x000000FF)) / fbDiv;					
					int fbB = (fbDiv == 0)?Integer.MAX_VALUE: (255*srcDataValue*(maskValue & 0x000000FF)) / fbDiv;
					
					if(fbA > 255){
						fbA = 0;
					}else{
						fbA = 255 - fbA;
					}
					
					if(fbR > 255){
						fbR = 0;
					}else{
						fbR = 255 - fbR;
					}
					
					if(fbG > 255){
						fbG = 0;
					}else{
						fbG = 255 - fbG;
					}
					
					if(fbB > 255){
						fbB = 0;
					}else{
						fbB = 255 - fbB;
					}
					
					
					
					// The 127 rounds the division by 255 to nearest; the source alpha is the source
					// bit times the mask alpha, and the clamp caps the sum of the terms at 255.
					int dstA = ((srcDataValue*(maskValue >>> 24) * faA) + (dstDataValue >>> 24) * fbA + 127) / 255;
					if(dstA > 255){
						dstA = 255;
					}
					
					// With bit 0 and a nonzero destination alpha, every Fb is 255 and the pixel
					// keeps its value; with destination alpha 0 it is written as 0.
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
