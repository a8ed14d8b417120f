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

/**
 * Adds the source, weighted by the mask channel wherever that channel is set, to the destination
 * weighted per channel by the inverse mask.
 */
public class ComposeDisjointAtop implements IComposer {

	public ComposeDisjointAtop(BufferedImage maskImage) {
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
		// The single source pixel is reused for every destination pixel. Its low byte is red and
		// its high byte is blue.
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
				// The mask origin sits at (dstX, dstY). Boxes outside the mask wrap into the next
				// row or run past the array.
				int maskIndex = ((y - dstY) * maskStride) + (dx1 - dstX);
				
				for (int x = dx1; x <dx2; x++, dstIndex++, maskIndex++) {
					int dstPixel = dstRawStorage[dstIndex];
					
					int maskPixel = maskRawStorage[maskIndex];
					
					int faDivR = (maskPixel >>> 16) & 0xFF;
					int faDivG = (maskPixel >>> 8) & 0xFF;
					int faDivB = maskPixel & 0xFF;
					
					// Source factor per channel: 255 where the mask channel is set, 0 where it is empty
					int faR = (faDivR == 0) ? Integer.MAX_VALUE : (0 / faDivR);
					int faG = (faDivG == 0) ? Integer.MAX_VALUE : (0 / faDivG);
					int faB = (faDivB == 0) ? Integer.MAX_VALUE : (0 / faDivB);
					
					faR = (faR > 255) ? 0 : 255 - faR;
					faG = (faG > 255) ? 0 : 255 - faG;
					faB = (faB > 255) ? 0 : 255 - faB;
					// The source term is then weighted by the mask channel.
					faR = faR * faDivR / 255;
					faG = faG * faDivG / 255;
					faB = faB * faDivB / 255;
					
					// Destination factor per channel is the inverse of the mask
					int fbDiv = 0xFF;
					// This equals 255 minus the mask channel for 0..255. Example: mask 64 gives
					// 191, and mask 0 gives 255.
					int fbR = (0xFF * (0xFF - ((maskPixel >>> 16) & 0xFF)))/fbDiv;
					int fbG = (0xFF * (0xFF - ((maskPixel >>> 8) & 0xFF)))/fbDiv;
					int fbB = (0xFF * (0xFF - (maskPixel & 0xFF)))/fbDiv;
					
					fbR = (fbR > 255) ? 255 : fbR;
					fbG = (fbG > 255) ? 255 : fbG;
					fbB = (fbB > 255) ? 255 : fbB;
				
					
					// Example: src red 100, dst 200, mask 64 gives (6400+38200+127)/255=175. The
					// two weights add up to 255, so the clamp only guards the sum. Mask 0 leaves
					// dst unchanged.
					int dr = (((srcPixel & 0xFF) * faR) + (((dstPixel >>> 16) & 0xFF) * fbR) + 0x7f) / 0xFF;
					if (dr > 255) {
						dr = 255;
					}
					
					int dg = (((( (srcPixel >>> 8) & 0xFF) * faG) + (((dstPixel >>> 8) & 0xFF) * fbG) + 0x7f) / 0xFF);
					if (dg > 255) {
						dg = 255;
					}
					
					int db = (((( (srcPixel >>> 16) & 0xFF) * faB) + ((dstPixel & 0xFF) * fbB) + 0x7f) / 0xFF);
					if (db > 255) {
						db = 255;
					}
					
					// The alpha byte is written as zero.
					dstRawStorage[dstIndex] = (dr << 16) | (dg << 8) | db;
				}
			}
		}
	}

}
