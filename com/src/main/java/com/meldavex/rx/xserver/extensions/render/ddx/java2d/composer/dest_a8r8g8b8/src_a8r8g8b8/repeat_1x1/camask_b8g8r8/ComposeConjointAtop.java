package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_1x1.camask_b8g8r8;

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
 * Blends a repeated source pixel through a per-channel mask. The source, weighted by the mask
 * channel, gets destination alpha over the source alpha times the mask channel, capped at 255. The
 * destination factor is 255 minus the source alpha times the mask channel over destination alpha,
 * floored at 0.
 */
public class ComposeConjointAtop implements IComposer {
	private final BufferedImage maskImage;


	public ComposeConjointAtop(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}


	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		// The source is a single repeated pixel.
		int srcValue = srcRawStorage[0];		
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();		
		int maskStride = maskImage.getWidth();
		
		if(dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		
		for(Box box : dstClipOnSurface) {
			int boxX1 = box.getX1();
			int boxY1 = box.getY1();
			int boxX2 = box.getX2();
			int boxY2 = box.getY2();
			for(int y = boxY1; y < boxY2; y ++) {
				int dstIndex = y * dstStride + boxX1;
				int maskIndex = (y - dstY) * maskStride + (boxX1 - dstX);
				for(int x = boxX1; x < boxX2; x ++) {
					int dstValue = dstRawStorage[dstIndex];	
					int maskValue = maskRawStorage[maskIndex];					
					
					// A zero divisor yields an out-of-range factor that is clamped below.
					int srcDivA = srcValue>>>24;
					int srcDivR = ((srcValue>>>24)*(maskValue&0xFF)+127)/255;
					int srcDivG = ((srcValue>>>24)*(maskValue>>>8&0xFF)+127)/255;
					int srcDivB = ((srcValue>>>24)*(maskValue>>>16&0xFF)+127)/255;					
					// The divisors are the source alpha times the mask channel, over 255.
					int srcFactorA = (srcDivA==0?0x7FFFFFFF:(255*(dstValue>>>24)/srcDivA));
					// A zero divisor gives the full factor 255. Destination alpha 128 with source
					// alpha 255 and mask 200 gives 32640 / 200 = 163; with mask 64 the factor is
					// 510, capped to 255.
					int srcFactorR = (srcDivR==0?0x7FFFFFFF:(255*(dstValue>>>24)/srcDivR));
					int srcFactorG = (srcDivG==0?0x7FFFFFFF:(255*(dstValue>>>24)/srcDivG));
					int srcFactorB = (srcDivB==0?0x7FFFFFFF:(255*(dstValue>>>24)/srcDivB));
					if(srcFactorA > 255)
						srcFactorA = 255;
					if(srcFactorR > 255)
						srcFactorR = 255;
					if(srcFactorG > 255)
						srcFactorG = 255;
					if(srcFactorB > 255)
						srcFactorB = 255;
					
					int dstDiv = dstValue>>>24;
					// The source alpha (times the mask channel) over destination alpha, inverted.
					int dstFactorA = (dstDiv==0?0x7FFFFFFF:255*srcDivA/dstDiv);
					// Destination alpha 0 zeroes the destination factor. Alpha 128 with source
					// alpha 255 and mask 64 gives 255 - 127 = 128.
					int dstFactorR = (dstDiv==0?0x7FFFFFFF:255*srcDivR/dstDiv);
					int dstFactorG = (dstDiv==0?0x7FFFFFFF:255*srcDivG/dstDiv);
					int dstFactorB = (dstDiv==0?0x7FFFFFFF:255*srcDivB/dstDiv);
					dstFactorA = (dstFactorA>255?0:255 - dstFactorA);
					dstFactorR = (dstFactorR>255?0:255 - dstFactorR);
					dstFactorG = (dstFactorG>255?0:255 - dstFactorG);
					dstFactorB = (dstFactorB>255?0:255 - dstFactorB);
					
					int resultA = ((srcValue>>>24)*srcFactorA + (dstValue>>>24)*dstFactorA + 127)/255;
					if(resultA > 255)
						resultA = 255;
					// Both factors are at most 255, so a sum can reach twice 255*255 before the
					// clamp.
					int resultR = (((((srcValue>>>16)&0xFF)*(maskValue&0xFF)+127)/255)*srcFactorR + ((dstValue>>>16)&0xFF)*dstFactorR + 127)/255;
					if(resultR > 255)
						resultR = 255;
					int resultG = (((((srcValue>>>8)&0xFF)*(maskValue>>>8&0xFF)+127)/255)*srcFactorG + ((dstValue>>>8)&0xFF)*dstFactorG + 127)/255;
					if(resultG > 255)
						resultG = 255;
					int resultB = ((((srcValue&0xFF)*(maskValue>>>16&0xFF)+127)/255)*srcFactorB + (dstValue&0xFF)*dstFactorB + 127)/255;
					if(resultB > 255)
						resultB = 255;
										
					dstRawStorage[dstIndex] = (resultA<<24) | (resultR<<16) | (resultG<<8) | resultB;
					
					dstIndex += 1;
					maskIndex += 1;
				}
			}
		}
	}	
}
