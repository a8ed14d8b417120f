/*
 * Blends one source pixel into the destination clip through a per-channel mask, writing into the
 * destination's int array in place. For each pixel, the masked source channel (source times mask,
 * rounded over 255) is weighted by a factor derived from the mask byte. The destination channel is
 * weighted by 255 minus the source alpha times that mask byte. The sum is divided by 255, clamped
 * and repacked with red in the low byte.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_1x1.camask_r8g8b8;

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
 * Do the following..
 * 
 *     Dc = (Sc * M / 255 * SFactor + Dc * (255 - MSa)) / 255
 * 
 * Where..
 *      SFactor = 255 * 255 / MSa, at most 255.
 */

public class ComposeConjointAtop implements IComposer {
	/**
	 * Per-channel mask with red in bits 16-23, green in 8-15 and blue in 0-7, whose pixel (0,0)
	 * lines up with (dstX, dstY).
	 */
	private final BufferedImage maskImage;
	
	
	public ComposeConjointAtop(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}


	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
                        int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		
		// The source is a single pixel, and its alpha and colours apply to the whole clip.
		int srcValue = srcRawStorage[0];
		
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
			
			for (int y=dy1; y < dy2; y++) {
				int dstIndex = (y * dstStride) + dx1;
				// Clip boxes are in surface coordinates, and subtracting (dstX, dstY) gives the
				// mask pixel, so each box should lie inside the mask's area.
				int maskIndex = ((y - dstY) * maskStride) + (dx1 - dstX);
				
				for (int x=dx1; x < dx2; x++) {
					int dstValue = dstRawStorage[dstIndex];
					int maskValue = maskRawStorage[maskIndex];
					
					int maskR = (maskValue >>> 16) & 0xFF;
					int maskG = (maskValue >>> 8) & 0xFF;
					int maskB = (maskValue) & 0xFF;
					
					// A zero mask byte would divide by zero, so it maps to the largest int, and
					// the clamp below brings it to 255. Because a mask byte is at most 255, 65025
					// over it is never below 255: mask 64 gives 1016 and mask 255 gives 255. After
					// the clamp every source factor is therefore 255.
					int srcFactorR = maskR == 0 ? Integer.MAX_VALUE : (0xff * 0xff) / maskR; 
					int srcFactorG = maskG == 0 ? Integer.MAX_VALUE : (0xff * 0xff) / maskG; 
					int srcFactorB = maskB == 0 ? Integer.MAX_VALUE : (0xff * 0xff) / maskB; 
				
					// SFactor is clamped to 255
					if (srcFactorR > 0xFF) {
						srcFactorR = 0xFF;
					}
					if (srcFactorG > 0xFF) {
						srcFactorG = 0xFF;
					}
					if (srcFactorB > 0xFF) {
						srcFactorB = 0xFF;
					}
					
					// With a divisor of 255 each factor equals its mask byte times the source
					// alpha, so the else branch below stores 255 - that: mask 64 under an opaque
					// source gives 191.
					int dstFactor = 0xFF;
					int dstFactorR = 0xFF * (((srcValue >>> 24) * ((maskValue >>> 16) & 0xFF) + 127) / 255) / dstFactor;
					int dstFactorG = 0xFF * (((srcValue >>> 24) * ((maskValue >>> 8) & 0xFF) + 127) / 255) / dstFactor;
					int dstFactorB = 0xFF * (((srcValue >>> 24) * (maskValue & 0xFF) + 127) / 255) / dstFactor;
					
					if (dstFactorR > 0xFF) {
						dstFactorR = 0;
					} else {
						dstFactorR = 0xFF - dstFactorR;
					}
					
					if (dstFactorG > 0xFF) {
						dstFactorG = 0;
					} else {
						dstFactorG = 0xFF - dstFactorG;
					}
					
					if (dstFactorB > 0xFF) {
						dstFactorB = 0;
					} else {
						dstFactorB = 0xFF - dstFactorB;
					}
					
					// red
					int resultR = (((((srcValue >>> 16) & 0xFF) * ((maskValue >>> 16) & 0xFF) + 127) / 255) * srcFactorR + ((dstValue) & 0xFF) * dstFactorR + 127) / dstFactor;
					// The clamp keeps the packed channel within one byte.
					if (resultR > 0xFF) {
						resultR = 0xFF;
					}
					
					// green
					int resultG = (((((srcValue >>> 8) & 0xFF) * ((maskValue >>> 8) & 0xFF) + 127) / 255) * srcFactorG + ((dstValue >>> 8) & 0xFF) * dstFactorG  + 127) / 255;
					// With an opaque source and a full mask the destination factor is 0: source
					// green 200 gives (200*255+127)/255 = 200, which replaces the destination.
					// With a zero-alpha source both terms can reach 65025, and the sum divides to
					// 510, which is clamped to 255.
					if (resultG > 0xFF) {
						resultG = 0xFF;
					}
					
					// blue
					int resultB = (((((srcValue) & 0xFF) * (maskValue & 0xFF) + 127) / 255) * srcFactorB + ((dstValue >>> 16) & 0xFF) * dstFactorB + 127) / 255;
					if (resultB > 0xFF) {
						resultB = 0xFF;
					}
					
					// Blue goes back to bits 16-23 and red to the low byte, matching the
					// destination's order; the top byte becomes zero.
					dstRawStorage[dstIndex] = (resultB << 16) |  (resultG << 8) | resultR;
					
					dstIndex++;
					maskIndex++;
				}
			}
		}
	}

}
