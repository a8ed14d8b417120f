/*
 * Composites one source colour onto a 32-bit ARGB destination buffer with the "over" operator and
 * a per-channel mask image. compose walks each box of the clip region row by row, stepping the
 * destination and mask indices together. It writes each blended pixel back into the destination's
 * raw int storage in place. Mask pixel (0,0) lines up with destination (dstX,dstY), and srcX and
 * srcY are never read.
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

public class ComposeOver implements IComposer {
	private final BufferedImage maskImage;
	
	public ComposeOver(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		// 1x1 repeating source: its single pixel is used everywhere
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		int srcPixel = srcRawStorage[0];

		// Mask pixels are read as packed ints, and the image width serves as the row stride.
		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		if (dstClipOnSurface == null) {
			// A null clip means the drawable's whole extents are composited.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1(), dy1 = box.getY1(), dx2 = box.getX2(), dy2 = box.getY2();
			
			for (int y = dy1; y < dy2; y++) {
				int dstix = y * dstStride + dx1;
				// The mask index is the destination position minus the mask origin. Example: y=10,
				// dstY=4, stride 20, dx1=7, dstX=5 gives 6*20+2=122.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				
				for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
					int dstPixel = dstRawStorage[dstix];
					int maskPixel = maskRawStorage[maskix];
					
					// The mask's low byte weights red and bits 16-23 weight blue. Each destination
					// factor is 0xff minus the source alpha times the mask channel.
					int dstFactorA = 0xff - (srcPixel>>>24), dstFactorR = 0xff - ((srcPixel>>>24) * (maskPixel & 0xff) + 0x7f) / 0xff, dstFactorG = 0xff - ((srcPixel>>>24) * ((maskPixel >>> 8) & 0xff) + 0x7f) / 0xff, dstFactorB = 0xff - ((srcPixel>>>24) * ((maskPixel >>> 16) & 0xff) + 0x7f) / 0xff;
					
		    		// Adding 0x7f rounds the division by 0xff to nearest. Each source colour is
		    		// weighted by its mask channel; the clamp keeps the sum in its byte.
		    		int resultA = ((0xff * (srcPixel>>>24)) + ((dstPixel>>>24) * dstFactorA) + 0x7f) / 0xff; if (resultA > 0xff) resultA = 0xff;
		    		// Example: source red 0xff and alpha 0xff, mask red 0x80, destination red
		    		// 0x40. dstFactorR is 255-128=127, so (128*255+64*127+127)/255 = 160.
		    		int resultR = (((maskPixel & 0xff) * ((srcPixel>>>16)&0xff)) + (((dstPixel>>>16)&0xff) * dstFactorR) + 0x7f) / 0xff; if (resultR > 0xff) resultR = 0xff;
		    		int resultG = ((((maskPixel >>> 8) & 0xff) * ((srcPixel>>>8)&0xff)) + (((dstPixel>>>8)&0xff) * dstFactorG) + 0x7f) / 0xff; if (resultG > 0xff) resultG = 0xff;
		    		int resultB = ((((maskPixel >>> 16) & 0xff) * (srcPixel&0xff)) + ((dstPixel&0xff) * dstFactorB) + 0x7f) / 0xff; if (resultB > 0xff) resultB = 0xff;

		    		// Each result is clamped to 0..0xff, so the shifted channels never overlap
		    		// when they are ORed together.
		    		dstRawStorage[dstix]  = (resultA << 24) | (resultR << 16) | (resultG << 8) | resultB;
				}
			}
		}
	}
}
