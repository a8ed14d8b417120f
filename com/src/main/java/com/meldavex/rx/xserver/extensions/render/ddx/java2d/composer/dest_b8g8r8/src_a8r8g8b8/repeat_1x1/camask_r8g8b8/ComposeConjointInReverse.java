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
 *  Do the following..
 * 
 *     Dc = (Dc * DFactor) / 255
 * 
 *  Where..
 *     DFactor = MSa, at most 255.
 */

public class ComposeConjointInReverse implements IComposer {
	private final BufferedImage maskImage;
	
	
	public ComposeConjointInReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}


	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		// Only the destination, the mask and the source alpha are read.
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
				
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		// The source alpha scales each mask channel in Fb (alpha_s = Sa * M).
		int sa = ((int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 24;
		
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
				// Mask is addressed relative to (dstX, dstY) with its width as stride; clip boxes
				// must stay inside it.
				int maskIndex = ((y - dstY) * maskStride) + (dx1 - dstX);
				
				for (int x=dx1; x < dx2; x++) {
					int dstValue = dstRawStorage[dstIndex];
					int maskValue = maskRawStorage[maskIndex];
					
					// With a divisor of 255 each factor equals its mask byte times the source
					// alpha, from 0 to 255.
					int dstFactor = 0xFF;
					int dstFactorR = 0xFF * ((sa * ((maskValue >>> 16) & 0xFF) + 127) / 255) / dstFactor;
					int dstFactorG = 0xFF * ((sa * ((maskValue >>> 8) & 0xFF) + 127) / 255) / dstFactor;
					int dstFactorB = 0xFF * ((sa * (maskValue & 0xFF) + 127) / 255) / dstFactor;
					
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
					int resultR = (((dstValue) & 0xFF) * dstFactorR + 127) / 255;
					
					// green
					int resultG = (((dstValue >>> 8) & 0xFF) * dstFactorG + 127) / 255;
					
					// blue
					int resultB = (((dstValue >>> 16) & 0xFF) * dstFactorB + 127) / 255;
					
					// Adding 127 rounds to nearest: Dc=200, mask 128 and an opaque source give
					// (25600+127)/255 = 100. The largest case, 255*255+127, still gives 255, so no
					// clamp is needed. Each channel keeps its own byte; the top byte becomes zero.
					dstRawStorage[dstIndex] = (resultB << 16) |  (resultG << 8) | resultR;
					
					dstIndex++;
					maskIndex++;
				}
			}
		}
	}

}
