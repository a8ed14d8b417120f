/*
 * Writes each pixel of a destination clip from one fixed source pixel and a per-channel mask
 * image, packing the result as red-green-blue in the destination's int array. compose reads the
 * source pixel once, then walks each clip box row by row, advancing a destination index and a mask
 * index together.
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

public class ComposeConjointOut implements IComposer {

	public ComposeConjointOut(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	private final BufferedImage maskImage;
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		// The source is treated as one pixel repeated everywhere, so index 0 is read once for the
		// whole call.
		int srcPixel = srcRawStorage[0];
		
		// The mask must be backed by a DataBufferInt, and its width serves as the row stride at
		// one int per pixel.
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// Clip region is on screen
		// Offsets are used to translate that position to our src/dst/mask buffer positions
		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
			// This fills the box
			for (int y = dy1; y< dy2; y++) {
				int dstIndex = (y * dstStride) + dx1;
				// The mask is indexed relative to dstX, dstY, so surface pixel (dstX, dstY) reads
				// mask element 0, and every clip box must lie inside the mask's area or the read
				// goes out of range.
				int maskIndex = ((y - dstY) * maskStride) + (dx1 - dstX);
				
				for (int x = dx1; x <dx2; x++, dstIndex++, maskIndex++) {
					int maskPixel = maskRawStorage[maskIndex];

					// Source factor per channel: 255 - 255*255/mask, clamped to 0 (0 for an empty mask channel)
					int fDivR = (maskPixel >>> 16) & 0xFF;
					int fDivG = (maskPixel >>> 8) & 0xFF;
					int fDivB = maskPixel & 0xFF;
					
					int fR = (fDivR == 0) ? Integer.MAX_VALUE : (0xFE01 / fDivR);
					int fG = (fDivG == 0) ? Integer.MAX_VALUE : (0xFE01 / fDivG);
					int fB = (fDivB == 0) ? Integer.MAX_VALUE : (0xFE01 / fDivB);
					
					// For any mask channel from 1 to 255, 65025/m is at least 255 (m=128 gives
					// 508, m=255 gives 255), so the factor here is 0; an empty channel also gives
					// 0.
					fR = (fR > 255) ? 0 : 255 - fR;
					fG = (fG > 255) ? 0 : 255 - fG;
					fB = (fB > 255) ? 0 : 255 - fB;
					
					// Source red sits in the low byte and blue in bits 16-23. Adding 0x7f before
					// dividing by 255 rounds s*f/255 to nearest, which with a factor of 0 gives 0.
					int dr = ((((srcPixel) & 0xFF) * fR + 0x7f) / 0xff);
					int dg = ((((srcPixel >>> 8) & 0xFF) * fG + 0x7f) / 0xff);
					int db = ((((srcPixel >>> 16) & 0xFF) * fB + 0x7f) / 0xff);
					
					dstRawStorage[dstIndex] = (dr << 16) | (dg << 8) | db; 
				}
			}
		}
	}

}
