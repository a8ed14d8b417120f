/*
 * Blends one constant source color into a 24-bit destination through a per-channel mask. As traced
 * below, the source weight ends at 0 and the destination weight equals the mask channel. compose
 * resolves both pictures' int buffers and reads the source once. It then walks every clip box row
 * by row, advancing the destination and mask indexes together and rewriting each pixel in place.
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

public class ComposeDisjointAtopReverse implements IComposer {
	
	/**
	 * Per-pixel mask whose bits 16–23, 8–15 and 0–7 weight red, green and blue; its top byte is
	 * not read.
	 */
	private final BufferedImage maskImage;
	
	public ComposeDisjointAtopReverse(final BufferedImage maskImage) {
		this.maskImage = maskImage; 
	}
	
	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		
		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		
		// Only the first source pixel is read, so every destination pixel sees the same color; its
		// low byte feeds red, as the shifts below show.
		int sv = srcRawStorage[0];
		
		
		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		
		// With no clip, the whole drawable extent is composed.
		final Region selectedDstClip = (dstClipOnSurface == null ? RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents()) : dstClipOnSurface);
		
		for (final Box box : selectedDstClip) {
			
			final int dx1 = box.getX1();
			final int dy1 = box.getY1();
			final int dx2 = box.getX2();
			final int dy2 = box.getY2();
			
			for (int y = dy1; y < dy2; ++y) {
				int dstix = (y * dstStride) + dx1;
				// The mask origin sits at (dstX, dstY) on the destination, so the mask must cover
				// every clip box from there or the array read throws.
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
				
				for (int x = dx1; x < dx2; ++x) {
					
					final int dv = dstRawStorage[dstix];
					
					final int mv = maskRawStorage[maskix];
					
					int faDivR = ((mv >>> 16) & 0xFF); // Src.ma / Mask.ma
					int faDivG = ((mv >>>  8) & 0xFF); // Src.ma / Mask.ma
					int faDivB = ((mv       ) & 0xFF); // Src.ma / Mask.ma
					
					// A mask channel m of 0 picks Integer.MAX_VALUE; any other m gives 0 / m,
					// which is 0.
					int faR = (faDivR == 0) ? Integer.MAX_VALUE : 0 / faDivR;
					int faG = (faDivG == 0) ? Integer.MAX_VALUE : 0 / faDivG;
					int faB = (faDivB == 0) ? Integer.MAX_VALUE : 0 / faDivB;
					
					if (faR > 255) faR = 255;
					if (faG > 255) faG = 255;
					if (faB > 255) faB = 255;
					// The source term is then weighted by the mask channel.
					faR = faR * faDivR / 255;
					faG = faG * faDivG / 255;
					faB = faB * faDivB / 255;
					
					
					int fbDivR = ((mv >>> 16) & 0xFF); // Mask.ma
					int fbDivG = ((mv >>>  8) & 0xFF); // Mask.ma
					int fbDivB = ((mv       ) & 0xFF); // Mask.ma

					// This is exactly 255 - m, and the flip below turns it back into m.
					int fbR = 255 * (255 - fbDivR) / 255; 
					int fbG = 255 * (255 - fbDivG) / 255;
					int fbB = 255 * (255 - fbDivB) / 255;

					fbR = (fbR > 255 ? 0 : 255 - fbR);
					fbG = (fbG > 255 ? 0 : 255 - fbG);
					fbB = (fbB > 255 ? 0 : 255 - fbB);
					
					// The clamp keeps each channel within its byte.
					int dr = ((((sv      ) & 0xFF) * faR) + (((dv >>> 16) & 0xFF) * fbR) + 127) / 255;
					if (dr > 255) dr = 255;					
					int dg = ((((sv >>>  8) & 0xFF) * faG) + (((dv >>>  8) & 0xFF) * fbG) + 127) / 255;
					if (dg > 255) dg = 255;
					int db = ((((sv >>> 16) & 0xFF) * faB) + (((dv      ) & 0xFF) * fbB) + 127) / 255;
					if (db > 255) db = 255;
					
					// The alpha byte is written as 0.
					dstRawStorage[dstix] = ((dr      ) << 16) |
										   ((dg      ) << 8)  |
										   ((db      ));
					
					
					++dstix;
					++maskix;
				}
			}
		}
	}
}
