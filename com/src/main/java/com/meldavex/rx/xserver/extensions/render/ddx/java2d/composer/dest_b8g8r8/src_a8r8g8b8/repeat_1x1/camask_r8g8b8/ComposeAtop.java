/*
 * Blends one source pixel into the destination clip through a per-channel mask, writing straight
 * into the destination's int array. compose walks each clip box row by row and keeps a destination
 * index and a mask index in step. Each destination channel is weighted by 255 minus the source
 * alpha times that mask channel, and the channels are then repacked with red in the low byte and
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
 *     Dc = (Sc * M * ADa / 255 + Da * (1 - MSa))  /  255
 *     Da = Da
 */

public class ComposeAtop implements IComposer {
	/**
	 * Per-channel mask read as packed ints, with red in bits 16-23, green in 8-15 and blue in 0-7;
	 * its pixel (0,0) lines up with (dstX, dstY).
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
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		// Every destination pixel uses this one value, with alpha in bits 24-31 followed by red,
		// green and blue.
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
				// Box coordinates are surface coordinates, and subtracting (dstX, dstY) finds the
				// matching mask pixel, so every box is expected to fall inside the mask's area.
				int maskIndex = ((y - dstY) * maskStride) + (dx1 - dstX);
				
				for (int x=dx1; x < dx2; x++) {
					int dstValue = dstRawStorage[dstIndex];
					int maskValue = maskRawStorage[maskIndex];
					
					// Sa times the mask channel, rounded over 255, is subtracted from 255: Sa 255
					// and mask 128 give (32640+127)/255 = 128, so the factor is 127.
					int dstFactorR = (255 - (((srcValue >>> 24) * ((maskValue >>> 16) & 0xFF) + 127) / 255));
					int dstFactorG = (255 - (((srcValue >>> 24) * ((maskValue >>> 8) & 0xFF) + 127) / 255));
					int dstFactorB = (255 - (((srcValue >>> 24) * (maskValue & 0xFF) + 127) / 255));
					
					// red
					int resultR = ((((maskValue >>> 16) & 0xFF) * ((srcValue >>> 16) & 0xFF)) + (((dstValue) & 0xFF) * dstFactorR) + 127) / 255;
					// The source term is scaled by the mask; the clamp keeps the packed channel
					// within one byte.
					if (resultR > 0xFF) {
						// Both terms can reach 255*255: mask 255, a zero-alpha source of red 255
						// and destination red 255 give (65025+65025+127)/255 = 510, which is
						// stored as 255.
						resultR = 0xFF;
					}
					
					// green
					int resultG = ((((maskValue >>> 8) & 0xFF) * ((srcValue >>> 8) & 0xFF)) + (((dstValue >>> 8) & 0xFF) * dstFactorG) + 127) / 255;
					if (resultG > 0xFF) {
						resultG = 0xFF;
					}
					
					// blue
					int resultB = (((maskValue & 0xFF) * (srcValue & 0xFF)) + (((dstValue >>> 16) & 0xFF) * dstFactorB) + 127) / 255;
					if (resultB > 0xFF) {
						resultB = 0xFF;
					}
					
					// Blue goes to bits 16-23 and red to the low byte; bits 24-31 come out zero.
					dstRawStorage[dstIndex] = (resultB << 16) |  (resultG << 8) | resultR;
					
					dstIndex++;
					maskIndex++;
				}
			}
		}
	}

}
