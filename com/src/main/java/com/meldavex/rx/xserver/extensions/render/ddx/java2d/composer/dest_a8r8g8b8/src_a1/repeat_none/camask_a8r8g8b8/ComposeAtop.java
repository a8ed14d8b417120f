/*
 * Composites a one-bit source through a per-channel ARGB mask onto a 32-bit ARGB destination,
 * writing each result back in place. compose resolves the three pixel arrays and uses the
 * destination's extents when no clip is given. It then shifts a negative source origin onto the
 * destination and trims each clip box to the source's bounds in destination space. Three cursors
 * then move together over source bits, destination words and mask words; the source adds no colour
 * of its own.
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

public class ComposeAtop implements IComposer {
	
	/**
	 * Sampled as packed 0xAARRGGBB ints whose top-left pixel lines up with the destination point
	 * after the origin shift in compose.
	 */
	private final BufferedImage maskImage;
	
	public ComposeAtop(BufferedImage maskImage){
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
		// Counted in bits, so a row start plus a column is a bit index; a stride of 2 ints gives
		// 64.
		int srcDataStride = srcBuffer.getStorageStride() << 5;//32 bits per element
		
		//Get Mask Buffer
		DataBuffer maskDB = maskImage.getData().getDataBuffer();
		// The cast needs an int-backed mask raster, and rows are taken as exactly width ints
		// apart.
		int[] maskData = ((DataBufferInt) maskDB).getData();
		int maskDataStride = maskImage.getWidth();
		
		//Get the clip bounds on screen
		if(dstClipOnSurface == null){
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		
		// Sync src and dst
		if(srcX < 0){
			// Skipped source columns left of 0 push the destination start right by the same
			// amount: srcX -3 with dstX 10 becomes 0 and 13.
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
		
		// Adding these turns a source coordinate into its destination coordinate; the cursors
		// below subtract them to go back.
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
			
			// Trimming can leave x1 >= x2 or y1 >= y2, and the loops then write nothing for that
			// box.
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
					// Bit position >> 5 picks the word, and bits count from its most significant
					// end: position 37 reads word 1 shifted right by 26.
					int srcDataValue = (srcData[srcDataPosition >> 5] >>> (31-(srcDataPosition & 31))) & 0x00000001;
					int dstDataValue = dstData[dstDataPosition];
					int maskValue = maskData[maskImageDataPosition];
					
					// The unsigned shift keeps alphas of 128 and up positive. Each Fb is 255 minus
					// the source bit times that mask channel.
					int fa = dstDataValue >>> 24;
					int fbA = 255 - srcDataValue * (maskValue >>> 24);
					int fbR = 255 - srcDataValue * ((maskValue >>> 16) & 0x000000FF);
					int fbG = 255 - srcDataValue * ((maskValue >>> 8) & 0x000000FF);
					int fbB = 255 - srcDataValue * (maskValue & 0x000000FF);
					
					// Adding 127 before dividing by 255 rounds to nearest; the source alpha is the
					// source bit times the mask alpha, and the clamp only guards the range.
					int dstA = ((srcDataValue*(maskValue >>> 24) * fa) + (dstDataValue >>> 24) * fbA + 127) / 255;
					if(dstA > 255){
						dstA = 255;
					}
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
