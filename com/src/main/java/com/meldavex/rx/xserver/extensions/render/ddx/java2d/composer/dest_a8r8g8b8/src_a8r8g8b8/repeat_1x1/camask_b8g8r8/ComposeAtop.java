/*
 * Blends one source pixel into every pixel of the destination clip, in place, through a mask image
 * whose origin sits at (dstX, dstY) on the surface. compose reads both buffers as packed ARGB ints
 * and walks each clip box row by row. For each pixel it derives per-channel factors: destination
 * alpha weights the mask-weighted source, and 255 minus source alpha times the mask channel
 * weights the destination. It then writes the packed result back. Every 8-bit product is rounded
 * by adding 127 before dividing by 255.
 */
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
 * Blends one repeated source pixel into the destination through a per-channel mask: destination
 * alpha weights the source times the mask channel, and 255 minus the source alpha times the mask
 * channel weights the destination.
 */
public class ComposeAtop implements IComposer {
	/**
	 * Must be backed by a DataBufferInt, or the cast in compose fails; its width serves as the
	 * mask row stride in ints.
	 */
	private final BufferedImage maskImage;


	public ComposeAtop(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}


	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// Destination storage must be an int[] of packed pixels with alpha in the top byte; the
		// stride counts ints per row.
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		// The source is a single repeated pixel.
		int srcValue = srcRawStorage[0];		
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();		
		int maskStride = maskImage.getWidth();
		
		// A null clip means the whole drawable extents.
		if(dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		
		for(Box box : dstClipOnSurface) {
			int boxX1 = box.getX1();
			int boxY1 = box.getY1();
			int boxX2 = box.getX2();
			int boxY2 = box.getY2();
			for(int y = boxY1; y < boxY2; y ++) {
				int dstIndex = y * dstStride + boxX1;
				// The mask must cover every clip box once shifted by (dstX, dstY), or this index
				// falls outside the mask array.
				int maskIndex = (y - dstY) * maskStride + (boxX1 - dstX);
				for(int x = boxX1; x < boxX2; x ++) {
					int dstValue = dstRawStorage[dstIndex];	
					int maskValue = maskRawStorage[maskIndex];
					
					int srcFactorA = (dstValue>>>24);
					int srcFactorR = srcFactorA;
					int srcFactorG = srcFactorA;
					int srcFactorB = srcFactorA;
					
					// The alpha factor uses the unmasked source alpha, while the colour factors
					// below use the mask channel.
					int dstFactorA = 255 - (srcValue>>>24);
					// The mask's low byte pairs with red, the next with green and the third with
					// blue. Source alpha 255 with mask red 128 gives (32640 + 127) / 255 = 128, so
					// dstFactorR is 127.
					int dstFactorR = (255 - ((srcValue>>>24)*(maskValue&0xFF)+127)/255);
					int dstFactorG = (255 - ((srcValue>>>24)*(maskValue>>>8&0xFF)+127)/255);
					int dstFactorB = (255 - ((srcValue>>>24)*(maskValue>>>16&0xFF)+127)/255);
					
					// The two alpha terms add up to the destination alpha, rounded.
					int resultA = ((srcValue>>>24)*srcFactorA + (dstValue>>>24)*dstFactorA + 127)/255;
					if(resultA > 255)
						resultA = 255;
					// The source colour is weighted by the mask first. The clamp keeps the sum in
					// its byte.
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
					
					// Pixels within a row are adjacent in both arrays, so each index steps by one.
					dstIndex += 1;
					maskIndex += 1;
				}
			}
		}
	}	
}
