/*
 * Blends one source pixel into an r8g8b8 destination surface through a per-channel mask, for every
 * box of the clip, and writes the result back in place. compose reads the source pixel once, then
 * walks each box row by row. It keeps a destination index and a mask index, and both advance by
 * one per pixel. The mask is addressed relative to dstX and dstY. srcX and srcY take no part.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Component-alpha atop with a 1x1 repeating source. Each destination channel becomes the source
 * times the matching mask channel plus the destination times 255 minus that mask channel.
 */
public class ComposeAtop implements IComposer {
	/**
	 * Mask read as packed ints, one word per destination pixel, with the image width as row
	 * stride. Its top byte is never read.
	 */
	private final BufferedImage maskImage;
	
	
	
	
	public ComposeAtop(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
								int srcX,int srcY,int dstX,int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		
		ISurfaceBuffer srcBuffer =  srcOwner.getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		// The source repeats as 1x1, so this single word serves every pixel. Its low byte feeds
		// red and bits 16 to 23 feed blue, the reverse of the destination order.
		int sv = srcRawStorage[0];
		
		// The cast needs the mask image to be backed by an int buffer; any other buffer type
		// throws ClassCastException.
		int[] maskRawStorage = ( (DataBufferInt) maskImage.getData().getDataBuffer() ).getData();
		int maskStride = maskImage.getWidth();
		
		// With no clip given, the whole extents of the destination drawable are composed.
		if (dstClipOnSurface==null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		for (Box box: dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
			for (int y=dy1;y<dy2;y++) {
				int dstix = y*dstStride+dx1;
				// Mask coordinates are destination coordinates minus the offset. For example,
				// y=12, dstY=10, dx1=5 and dstX=3 start at mask word 2*maskStride+2.
				int maskix = (y-dstY)*maskStride+(dx1-dstX);
				
				for (int x=dx1;x<dx2;x++) {
					int dv = dstRawStorage[dstix];
					
					int mv = maskRawStorage[maskix];
					
					//divA here inverted
					int fbR = 255-((mv >>> 16)&0xFF);
					int fbG = 255-((mv >>>  8)&0xFF);
					int fbB = 255-((mv >>>  0)&0xFF);
					
					// The two weights add up to 255, so the clamp only guards the sum. For example,
					// s=200, d=100 and mask 128 give (25600+12700+127)/255 = 150.
					int dr = (((mv >>> 16)&0xFF)*((sv >>>  0)&0xFF)+((dv >>> 16)&0xFF)*fbR+127)/255;
					if (dr>255) {
						dr = 255;
					}
					
					int dg = (((mv >>>  8)&0xFF)*((sv >>>  8)&0xFF)+((dv >>>  8)&0xFF)*fbG+127)/255;
					if (dg>255) {
						dg = 255;
					}
					
					int db = (((mv >>>  0)&0xFF)*((sv >>> 16)&0xFF)+((dv >>>  0)&0xFF)*fbB+127)/255;
					if (db>255) {
						db = 255;
					}
					
					// Bits 24 to 31 of the written pixel are always zero.
					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db);
					dstix++;
					maskix++;
				}
			}
		}
	}	

	
}
