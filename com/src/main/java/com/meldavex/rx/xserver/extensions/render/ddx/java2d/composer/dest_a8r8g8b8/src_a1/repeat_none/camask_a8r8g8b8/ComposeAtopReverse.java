/*
 * Composites a one-bit source through a per-channel ARGB mask onto a 32-bit ARGB destination in
 * place. compose takes its clip boxes from the given region, or from the destination's extents
 * when it is null. It trims each box to the source's area shifted by the source-to-destination
 * offset and walks rows with three cursors over source bits, destination words and mask words.
 * Where the source bit is set, alpha becomes the mask alpha and each colour channel is scaled by
 * its mask channel; where it is clear, the pixel becomes 0.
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

public class ComposeAtopReverse implements IComposer {
	/**
	 * Mask words are read as 0xAARRGGBB, with rows width ints apart and the adjusted (dstX, dstY)
	 * as the mask's origin.
	 */
	private final BufferedImage maskImage;
	
	public ComposeAtopReverse(BufferedImage maskImage){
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
		// Source stride in bits (ints times 32), since the source holds one bit per pixel.
		int srcDataStride = srcBuffer.getStorageStride() << 5;//32 bits per element
		
		//Get Mask Buffer
		DataBuffer maskDB = maskImage.getData().getDataBuffer();
		int[] maskData = ((DataBufferInt) maskDB).getData();
		int maskDataStride = maskImage.getWidth();
		
		//Get the clip bounds on screen
		if(dstClipOnSurface == null){
			// A null clip means the whole destination drawable.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		
		// Sync src and dst
		if(srcX < 0){
			// A negative source origin is clamped to 0 and the destination origin moves by the
			// skipped amount, keeping the two aligned.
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
		
		// Offset from source to destination coordinates; a box edge minus it gives the source
		// column or row.
		int xDistance = dstX - srcX;
		int yDistance = dstY - srcY;
			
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
			
			// Right and bottom edges stop at the source's far edge mapped into destination space;
			// a box emptied by this is skipped by the loops.
			if(x2 > clip_x2 + xDistance){
				x2 = clip_x2 + xDistance;
			}
			
			if(y2 > clip_y2 + yDistance){
				y2 = clip_y2 + yDistance;
			}
			

			for(int y = y1; y < y2; y++){
				int srcDataPosition = ((y - yDistance) * srcDataStride) + (x1 - xDistance);
				int dstDataPosition = (y * dstDataStride) + x1; 
				// Mask column is counted from the adjusted dstX, so the mask is read in
				// destination-relative coordinates.
				int maskImageDataPosition = ((y - dstY) * maskDataStride) + (x1 - dstX); 
				for(int x = x1; x < x2; x++){
					// The bit index >> 5 selects the int, and 31 - (index & 31) shifts the wanted
					// bit, counted from the high end, down to bit 0.
					int srcDataValue = (srcData[srcDataPosition >> 5] >>> (31-(srcDataPosition & 31))) & 0x00000001;
					int dstDataValue = dstData[dstDataPosition];
					int maskValue = maskData[maskImageDataPosition];
					
					// Fa is 255 minus the destination alpha, so an opaque destination blocks the
					// source; each Fb is the source bit times the mask channel.
					int fa = 255 - (dstDataValue >>> 24);
					int fbA = srcDataValue * (maskValue >>> 24);
					int fbR = srcDataValue * ((maskValue >>> 16) & 0x000000FF);
					int fbG = srcDataValue * ((maskValue >>> 8) & 0x000000FF);
					int fbB = srcDataValue * (maskValue & 0x000000FF);
					
					// Source bit 1, destination alpha 100 and mask alpha 128 give (19840 + 12800 +
					// 127) / 255 = 128; the 127 rounds to nearest. Source bit 0 gives 0.
					int dstA = ((srcDataValue*(maskValue >>> 24) * fa) + (dstDataValue >>> 24) * fbA + 127) / 255;
					if(dstA > 255){
						dstA = 255;
					}
					// Colour is the destination scaled by its Fb; the source adds no
					// colour.
					int dstR = (((dstDataValue >>> 16) & 0x000000ff) * fbR + 127) / 255;
					int dstG = (((dstDataValue >>> 8) & 0x000000ff) * fbG + 127) / 255;
					int dstB = ((dstDataValue & 0x000000ff) * fbB + 127) / 255;
					// When the bit is clear every factor is 0, so the whole word written is 0.
					dstData[dstDataPosition] = (dstA << 24) | (dstR << 16) | (dstG << 8) | dstB;
					srcDataPosition ++;
					dstDataPosition ++;
					maskImageDataPosition ++;
				}
			}
		}
	}

}
