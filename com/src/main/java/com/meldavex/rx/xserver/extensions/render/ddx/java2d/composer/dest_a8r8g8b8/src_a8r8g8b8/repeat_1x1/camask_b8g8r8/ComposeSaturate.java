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
 * Saturate composite of a 1x1 repeating source through a per-channel mask onto an a8r8g8b8
 * destination, written in place.
 */
public class ComposeSaturate implements IComposer {
	private final BufferedImage maskImage;
	
	public ComposeSaturate(BufferedImage maskImage) {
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

		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1(), dy1 = box.getY1(), dx2 = box.getX2(), dy2 = box.getY2();
			
			for (int y = dy1; y < dy2; y++) {
				int dstix = y * dstStride + dx1;
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				
				for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
					int dstPixel = dstRawStorage[dstix];
					int maskPixel = maskRawStorage[maskix];
					
					// The divisors are the source alpha times the mask channels, with the low byte
					// for red. Alpha divides by the source alpha alone.
					int maskDivA = (srcPixel>>>24), maskDivR = ((srcPixel>>>24)*(maskPixel&0xff) + 0x7f) / 0xff, maskDivG = ((srcPixel>>>24)*((maskPixel >>> 8)&0xff) + 0x7f) / 0xff, maskDivB = ((srcPixel>>>24)*((maskPixel >>> 16)&0xff) + 0x7f) / 0xff;
					
					int factorA = maskDivA == 0 ? Integer.MAX_VALUE : ((0xff*(0xff - (dstPixel>>>24))) / maskDivA); if (factorA > 0xff) factorA = 0xff;
					// The factor is 0xff*(0xff - dstA)/divisor, capped at 0xff. A zero divisor
					// would divide by zero, so it maps to MAX_VALUE and the cap turns that into
					// 0xff; the mask-weighted source is 0 there. Example: dstA 0x80 with source
					// alpha 0xff and mask 0x40 gives 255*127/64 = 506, capped to 255; with mask
					// 0xff it gives 127.
					int factorR = maskDivR == 0 ? Integer.MAX_VALUE : ((0xff*(0xff - (dstPixel>>>24))) / maskDivR); if (factorR > 0xff) factorR = 0xff;
					int factorG = maskDivG == 0 ? Integer.MAX_VALUE : ((0xff*(0xff - (dstPixel>>>24))) / maskDivG); if (factorG > 0xff) factorG = 0xff;
					int factorB = maskDivB == 0 ? Integer.MAX_VALUE : ((0xff*(0xff - (dstPixel>>>24))) / maskDivB); if (factorB > 0xff) factorB = 0xff;;

		    		// The destination always keeps its full weight of 0xff. The sum is rounded
		    		// with +0x7f before dividing by 0xff, then clamped, since it can reach about
		    		// twice 0xff.
		    		int resultA = ((factorA * (srcPixel>>>24)) + (0xff * (dstPixel>>>24)) + 0x7f) / 0xff; if (resultA > 0xff) resultA = 0xff;
		    		int resultR = ((factorR * ((((srcPixel>>>16)&0xff) * (maskPixel&0xff) + 0x7f) / 0xff)) + (0xff * ((dstPixel>>>16)&0xff)) + 0x7f) / 0xff; if (resultR > 0xff) resultR = 0xff;
		    		int resultG = ((factorG * ((((srcPixel>>>8)&0xff) * ((maskPixel >>> 8)&0xff) + 0x7f) / 0xff)) + (0xff * ((dstPixel>>>8)&0xff)) + 0x7f) / 0xff; if (resultG > 0xff) resultG = 0xff;
		    		int resultB = ((factorB * (((srcPixel&0xff) * ((maskPixel >>> 16)&0xff) + 0x7f) / 0xff)) + (0xff * (dstPixel&0xff)) + 0x7f) / 0xff; if (resultB > 0xff) resultB = 0xff;

		    		dstRawStorage[dstix]  = (resultA << 24) | (resultR << 16) | (resultG << 8) | resultB;
				}
			}
		}
	}
}
