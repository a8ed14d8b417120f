/*
 * Blends one source pixel into the destination clip through a per-channel mask, overwriting the
 * destination's int array in place. Each channel adds the source colour times a factor derived
 * from the mask byte to the destination colour times the source alpha scaled by that mask byte.
 * The sum is then divided by 255 with rounding, clamped and repacked with red in the low byte and
 * blue in bits 16-23.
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
 *     Dc = (Sc * M / 255 * SFactor + Dc * DFactor) / 255
 * 
 * Where..
 *      F = 255 * 255 / MSa
 *      SFactor = 0 if F is above 255, else 255 - F.
 *      DFactor = MSa, at most 255.
 */

public class ComposeConjointAtopReverse implements IComposer {
	/**
	 * Per-channel mask with red in bits 16-23, green in 8-15 and blue in 0-7; the index formula
	 * places its origin at (dstX, dstY).
	 */
	private final BufferedImage maskImage;
	
	
	public ComposeConjointAtopReverse(BufferedImage maskImage) {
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
				// The mask index moves with the destination index along the row, so each clip box
				// should fall inside the mask's area.
				int maskIndex = ((y - dstY) * maskStride) + (dx1 - dstX);
				
				for (int x=dx1; x < dx2; x++) {
					int dstValue = dstRawStorage[dstIndex];
					int maskValue = maskRawStorage[maskIndex];
					
					int maskR = (maskValue >>> 16) & 0xFF;
					int maskG = (maskValue >>> 8) & 0xFF;
					int maskB = (maskValue) & 0xFF;
					
					// A zero mask byte maps to the largest int so the division is skipped, and the
					// next step turns that value into a factor of 0.
					int srcFactorR = maskR == 0 ? Integer.MAX_VALUE : (0xff * 0xff) / maskR; 
					int srcFactorG = maskG == 0 ? Integer.MAX_VALUE : (0xff * 0xff) / maskG; 
					int srcFactorB = maskB == 0 ? Integer.MAX_VALUE : (0xff * 0xff) / maskB; 
					
					// Because 65025 over a mask byte is never below 255, F is exactly 255 only for
					// mask 255, which gives 255 - 255 = 0. Every other mask byte gives F above
					// 255: mask 100 gives 650, which also becomes 0. Every source factor therefore
					// ends up 0.
					srcFactorR = srcFactorR > 0xFF ? 0 : 0xFF - srcFactorR;
					srcFactorG = srcFactorG > 0xFF ? 0 : 0xFF - srcFactorG;
					srcFactorB = srcFactorB > 0xFF ? 0 : 0xFF - srcFactorB;
					
					// Dividing 255 * mask by 255 leaves the mask byte times the source alpha, so
					// DFactor equals that: mask 100 under an opaque source gives 100.
					int dstFactor = 0xFF;
					int dstFactorR = 0xFF * (((srcValue >>> 24) * ((maskValue >>> 16) & 0xFF) + 127) / 255) / dstFactor;
					int dstFactorG = 0xFF * (((srcValue >>> 24) * ((maskValue >>> 8) & 0xFF) + 127) / 255) / dstFactor;
					int dstFactorB = 0xFF * (((srcValue >>> 24) * (maskValue & 0xFF) + 127) / 255) / dstFactor;

					if (dstFactorR > 0xFF) {
						dstFactorR = 0xFF;
					}

					if (dstFactorG > 0xFF) {
						dstFactorG = 0xFF;
					}

					if (dstFactorB > 0xFF) {
						dstFactorB = 0xFF;
					}
					
					// red
					int resultR = (((srcValue >>> 16) & 0xFF) * srcFactorR + ((dstValue) & 0xFF) * dstFactorR + 127) / 255;
					// With the source term at 0, the result is the destination channel scaled by
					// Sa times the mask: destination red 200, mask 128 and an opaque source give
					// (200*128+127)/255 = 100.
					if (resultR > 0xFF) {
						resultR = 0xFF;
					}
					
					// green
					int resultG = (((srcValue >>> 8) & 0xFF) * srcFactorG + ((dstValue >>> 8) & 0xFF) * dstFactorG  + 127) / 255;
					if (resultG > 0xFF) {
						resultG = 0xFF;
					}
					
					// blue
					int resultB = (((srcValue) & 0xFF) * srcFactorB + ((dstValue >>> 16) & 0xFF) * dstFactorB + 127) / 255;
					if (resultB > 0xFF) {
						resultB = 0xFF;
					}
					
					// The channels return to the destination's order, with blue high and red low;
					// bits 24-31 are zero.
					dstRawStorage[dstIndex] = (resultB << 16) |  (resultG << 8) | resultR;
					
					dstIndex++;
					maskIndex++;
				}
			}
		}
	}

}
