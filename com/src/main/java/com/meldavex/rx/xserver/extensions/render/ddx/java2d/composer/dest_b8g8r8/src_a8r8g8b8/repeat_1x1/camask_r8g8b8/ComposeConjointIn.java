/*
 * Replaces each destination pixel in the clip with one source pixel scaled per channel by a mask,
 * without reading the old destination value or the source alpha. The masked channel (source times
 * mask, rounded over 255) is multiplied by a factor derived from the mask byte and divided by 255
 * again. The three channels are then packed with red in the low byte and blue in bits 16-23.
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
 *     Dc = (Sc * M / 255 * SFactor) / 255
 * 
 * Where..
 *   
 *   SFactor = 255 * 255 / MSa, at most 255.
 */

public class ComposeConjointIn implements IComposer {
	/**
	 * Per-channel mask read as packed ints, with red in bits 16-23, green in 8-15 and blue in 0-7,
	 * anchored at (dstX, dstY).
	 */
	private final BufferedImage maskImage;
	
	
	public ComposeConjointIn(BufferedImage maskImage) {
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
		// Every pixel of the clip gets its colour from this one source value.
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
				// The mask and destination indices advance together, so each clip box should lie
				// inside the mask placed at (dstX, dstY).
				int maskIndex = ((y - dstY) * maskStride) + (dx1 - dstX);
				
				for (int x=dx1; x < dx2; x++) {
					int maskValue = maskRawStorage[maskIndex];
					
					int maskR = (maskValue >>> 16) & 0xFF;
					int maskG = (maskValue >>> 8) & 0xFF;
					int maskB = (maskValue) & 0xFF;
					
					// A zero mask byte skips the division and is clamped to 255 below, and the
					// masked source for that channel is 0, so the output channel is 0. A mask byte
					// never exceeds 255, so 65025 over it is at least 255, and every factor ends
					// at 255: mask 64 gives 1016, which is clamped.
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
					
					// red
					int resultR = (((((srcValue >>> 16) & 0xFF) * ((maskValue >>> 16) & 0xFF) + 127) / 255) * srcFactorR + 127) / 255;
					
					
					// green
					int resultG = (((((srcValue >>> 8) & 0xFF) * ((maskValue >>> 8) & 0xFF) + 127) / 255) * srcFactorG + 127) / 255;
					
					
					
					// blue
					int resultB = (((((srcValue) & 0xFF) * (maskValue & 0xFF) + 127) / 255) * srcFactorB + 127) / 255;
					
					// The masked Sc times 255 plus 127, over 255, returns it: 100 gives 25627/255 =
					// 100, so no clamp is needed. Red from source bits 16-23 goes to the low byte;
					// the top byte becomes zero.
					dstRawStorage[dstIndex] = (resultB << 16) | (resultG << 8) | resultR;
					
					// Both indices step one pixel, and each new row resets them from the row
					// start.
					dstIndex++;
					maskIndex++;
				}
			}
		}
	}

}
