/*
 * Blends one fixed source pixel with each destination pixel in the clip, giving each side its own
 * per-channel factor taken from a mask image, and writes the clamped, rounded sum back as packed
 * red-green-blue. compose reads the source pixel once, then walks each clip box row by row,
 * advancing destination and mask indexes together. The mask's origin sits at dstX, dstY on the
 * surface.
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

public class ComposeConjointXor implements IComposer {

	public ComposeConjointXor(BufferedImage maskImage) {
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
		// The source is one pixel used for every position, and it stores red in the low byte and
		// blue in bits 16-23.
		int srcPixel = srcRawStorage[0];
		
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
				// Mask element 0 lines up with surface pixel (dstX, dstY), so a clip box outside
				// the mask's area would read past its array.
				int maskIndex = ((y - dstY) * maskStride) + (dx1 - dstX);
				
				for (int x = dx1; x <dx2; x++, dstIndex++, maskIndex++) {
					int dstPixel = dstRawStorage[dstIndex];
					
					int maskPixel = maskRawStorage[maskIndex];
					
					int faDivR = (maskPixel >>> 16) & 0xFF;
					int faDivG = (maskPixel >>> 8) & 0xFF;
					int faDivB = maskPixel & 0xFF;
					
					// Source factor per channel: 255 - 255*255/mask, clamped to 0
					int faR = (faDivR == 0) ? Integer.MAX_VALUE : (0xFE01 / faDivR);
					int faG = (faDivG == 0) ? Integer.MAX_VALUE : (0xFE01 / faDivG);
					int faB = (faDivB == 0) ? Integer.MAX_VALUE : (0xFE01 / faDivB);
					
					// For mask channels from 1 to 255 the quotient is at least 255 (m=100 gives
					// 650), so every source factor ends at 0, the same as for an empty channel.
					faR = (faR > 255) ? 0 : 255 - faR;
					faG = (faG > 255) ? 0 : 255 - faG;
					faB = (faB > 255) ? 0 : 255 - faB;
					
					// Destination factor per channel is the inverse of the mask
					int fbDiv = 0xFF;
					
					int fbR = (maskPixel >>> 16) & 0xFF;
					int fbG = (maskPixel >>> 8) & 0xFF;
					int fbB = maskPixel & 0xFF;
					
					// Multiplying by 255 and dividing by 255 returns the mask channel unchanged,
					// so after the next step the destination factor is 255-m.
					fbR = (0xff * fbR) / fbDiv;
					fbG = (0xff * fbG) / fbDiv;
					fbB = (0xff * fbB) / fbDiv;
					
					fbR = (fbR > 255) ? 0 : 255 - fbR;
					fbG = (fbG > 255) ? 0 : 255 - fbG;
					fbB = (fbB > 255) ? 0 : 255 - fbB;
					
					
					// With faR at 0 this is round(d*(255-m)/255); e.g. dst red 200 with mask red
					// 64 gives (38200+127)/255 = 150. The largest possible sum, 255*255+127,
					// divides to 255, so the clamp is not reached.
					int dr = (((srcPixel & 0xFF) * faR) + (((dstPixel >>> 16) & 0xFF) * fbR ) + 0x7f) / 0xFF;
					if (dr > 255) {
						dr = 255;
					}
					
					int dg = ((((srcPixel >>> 8) & 0xFF) * faG) + (((dstPixel >>> 8) & 0xFF) * fbG) + 0x7f) / 0xFF;
					if (dg > 255) {
						dg = 255;
					}
					
					int db = ((((srcPixel >>> 16) & 0xFF) * faB) + ((dstPixel & 0xFF) * fbB) + 0x7f) / 0xFF;
					if (db > 255) {
						db = 255;
					}
					
					dstRawStorage[dstIndex] = (dr << 16) | (dg << 8) | db;
				}
			}
		}
	}

}
