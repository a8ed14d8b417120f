/*
 * Overwrites each destination pixel in the clip with one repeated source pixel, scaled per channel
 * by a per-pixel mask. The old destination value is not read. Only word 0 of the source buffer is
 * used, and its low byte becomes red and bits 16 to 23 become blue. The mask is addressed relative
 * to dstX and dstY, and srcX and srcY take no part.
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

public class ComposeConjointIn implements IComposer {
	private final BufferedImage maskImage;
	
	
	
	
	public ComposeConjointIn(BufferedImage maskImage) {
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
		// The 1x1 source gives one value for every pixel.
		int sv = srcRawStorage[0];
		
		int[] maskRawStorage = ( (DataBufferInt) maskImage.getData().getDataBuffer() ).getData();
		int maskStride = maskImage.getWidth();
		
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
				// Mask coordinates are destination coordinates minus dstX and dstY.
				int maskix = (y-dstY)*maskStride+(dx1-dstX);
				
				for (int x=dx1;x<dx2;x++) {
					int mv = maskRawStorage[maskix];
					
					int faDivR = (mv >>> 16)&0xFF;
					int faDivG = (mv >>>  8)&0xFF;
					int faDivB = (mv >>>  0)&0xFF;
					
					// A zero channel would divide by zero, so it takes Integer.MAX_VALUE and is
					// clamped below.
					int faR = faDivR==0?Integer.MAX_VALUE:65025/(faDivR);
					int faG = faDivG==0?Integer.MAX_VALUE:65025/(faDivG);
					int faB = faDivB==0?Integer.MAX_VALUE:65025/(faDivB);
					
					// Every quotient is at least 255, so each fa becomes 255 here. The product
					// that follows leaves fa equal to its mask channel; for example, 64 stays 64.
					if (faR>255) {faR=255;}
					if (faG>255) {faG=255;}
					if (faB>255) {faB=255;}
					// The source term is then weighted by the mask channel.
					faR = faR * faDivR / 255;
					faG = faG * faDivG / 255;
					faB = faB * faDivB / 255;
					
//					i.e. blend alpha channel of mask with rgb (with the whole mask modifier)
					int dr = (((sv >>>  0)&0xFF)*faR+127)/255;
					// Each channel is the source times the mask, rounded to nearest. For example,
					// s=200 and mask 128 give (25600+127)/255 = 100. The result never exceeds 255,
					// so no clamp is needed.
					int dg = (((sv >>>  8)&0xFF)*faG+127)/255;
					int db = (((sv >>> 16)&0xFF)*faB+127)/255;
					
					// Top byte zero. The result does not depend on what the pixel held before.
					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db);
					dstix++;
					maskix++;
				}
			}
		}
	}	

	
}
