/*
 * Combines one fixed source pixel with each destination pixel in the clip, using per-channel mask
 * factors for the source and a full factor for the destination, and writes the clamped sum back as
 * packed red-green-blue. compose reads the source pixel once, then walks each clip box row by row
 * with destination and mask indexes moving together. The mask's origin sits at dstX, dstY on the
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

public class ComposeConjointOverReverse implements IComposer {

	public ComposeConjointOverReverse(BufferedImage maskImage) {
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
		// Index 0 is the only source pixel read, and it is used for every destination position.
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
				// Surface pixel (dstX, dstY) maps to mask element 0, so clip boxes must fall
				// inside the mask's area.
				int maskIndex = ((y - dstY) * maskStride) + (dx1 - dstX);
				
				for (int x = dx1; x < dx2; x++, dstIndex++, maskIndex++) {
					int dstPixel = dstRawStorage[dstIndex];
					
					int maskPixel = maskRawStorage[maskIndex];
					int faDivR = (maskPixel >>> 16) & 0xFF;
					int faDivG = (maskPixel >>> 8) & 0xFF;
					int faDivB = maskPixel & 0xFF;
					
					// Source factor per channel: 255 - 255*255/mask, clamped to 0; destination factor is full
					int fa_r = (faDivR == 0) ? Integer.MAX_VALUE : (0xFE01 / faDivR);
					int fa_g = (faDivG == 0) ? Integer.MAX_VALUE : (0xFE01 / faDivG);
					int fa_b = (faDivB == 0) ? Integer.MAX_VALUE : (0xFE01 / faDivB);
					
					// For any mask channel from 1 to 255 the quotient is at least 255 (m=64 gives
					// 1016), so each source factor comes out 0, as it does for an empty channel.
					fa_r = ((fa_r > 255) ? 0 : 255 - fa_r);
					fa_g = ((fa_g > 255) ? 0 : 255 - fa_g);
					fa_b = ((fa_b > 255) ? 0 : 255 - fa_b);

					// With a source factor of 0 the sum is 255*d, and (255*d+127)/255 returns d,
					// so each channel keeps its destination value and the clamp below is not
					// reached; e.g. d=200 gives 51127/255 = 200.
					int dr = (((srcPixel) & 0xFF) * fa_r) + (255 * ((dstPixel >>> 16) & 0xFF));
					dr = (dr + 127) / 0xff;
					if (dr > 255) dr = 255;
					
					int dg = (((srcPixel >>> 8) & 0xFF) * fa_g) + (255 * ((dstPixel >>> 8) & 0xFF));
					dg = (dg + 127) / 0xff;
					if (dg > 255) dg = 255;
					
					int db = (((srcPixel >>> 16) & 0xFF) * fa_b) + (255 * (dstPixel &  0xFF));
					db = (db + 127) / 0xff;
					if (db > 255) db = 255;
					
					dstRawStorage[dstIndex] = (dr << 16) | (dg << 8) | db;
				}
			}
		}
	}
}
