/*
 * Combines one repeated source pixel with an r8g8b8 destination surface through a per-channel
 * mask, for every box of the clip, and writes the result in place. Per channel, the source weight
 * comes from 65025 divided by the mask channel, and the destination weight comes from the mask
 * channel itself. Only word 0 of the source buffer is read, with its byte order reversed against
 * the destination. The mask is addressed relative to dstX and dstY.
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

public class ComposeConjointAtopReverse implements IComposer {
	private final BufferedImage maskImage;
	
	
	
	
	public ComposeConjointAtopReverse(BufferedImage maskImage) {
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
		// One source value for every pixel. Its low byte feeds red and bits 16 to 23 feed blue.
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
				int maskix = (y-dstY)*maskStride+(dx1-dstX);
				
				for (int x=dx1;x<dx2;x++) {
					int dv = dstRawStorage[dstix];
					
					int mv = maskRawStorage[maskix];
					
					int faDivR = (mv >>> 16)&0xFF;
					int faDivG = (mv >>>  8)&0xFF;
					int faDivB = (mv >>>  0)&0xFF;
					
					// A zero channel would divide by zero, so it takes Integer.MAX_VALUE instead.
					// For channels from 1 to 255 the quotient is at least 255.
					int faR = faDivR==0?Integer.MAX_VALUE:65025/(faDivR);
					int faG = faDivG==0?Integer.MAX_VALUE:65025/(faDivG);
					int faB = faDivB==0?Integer.MAX_VALUE:65025/(faDivB);
					
					// Only a channel of 255 gives exactly 255, which becomes 255-255 = 0. Any
					// smaller channel gives more than 255, for example 128 gives 508, and also
					// becomes 0. So each fa is 0 and the source adds nothing.
					faR= (faR>255)?0:(255-faR);
					faG= (faG>255)?0:(255-faG);
					faB= (faB>255)?0:(255-faB);
					
					int fbDiv = 255;
					// With the divisor at 255, each fb equals its mask channel.
					int fbR = (255*((mv >>> 16)&0xFF))/fbDiv;
					int fbG = (255*((mv >>>  8)&0xFF))/fbDiv;
					int fbB = (255*((mv >>>  0)&0xFF))/fbDiv;
					
					// A channel is at most 255, so this clamp leaves fb unchanged.
					if (fbR>255) {fbR=255;}
					if (fbG>255) {fbG=255;}
					if (fbB>255) {fbB=255;}
					
//					i.e. blend alpha channel of mask with rgb (with the whole mask modifier)
					int dr = ((((sv >>>  0)&0xFF)*faR)+(((dv >>> 16)&0xFF)*fbR)+127)/255;
					// Since fa is zero, each channel is the destination times the mask, rounded.
					// For example, d=200 and mask 128 give (0+25600+127)/255 = 100.
					if (dr>255) {
						dr = 255;
					}
					
					int dg = ((((sv >>>  8)&0xFF)*faG)+(((dv >>>  8)&0xFF)*fbG)+127)/255;
					if (dg>255) {
						dg = 255;
					}
					
					int db = ((((sv >>> 16)&0xFF)*faB)+(((dv >>>  0)&0xFF)*fbB)+127)/255;
					if (db>255) {
						db = 255;
					}
					
					// The top byte of the written pixel is zero.
					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db);
					dstix++;
					maskix++;
				}
			}
		}
	}	

	
}
