/*
 * Composes a constant source through a per-channel mask. As traced below, the source weight is 0
 * for every mask value, so each pixel in the clip is written as 0. compose resolves the buffers
 * and reads the source pixel once. It then walks every clip box row by row, advancing the
 * destination and mask indexes together.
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

public class ComposeDisjointOut implements IComposer {
	
	private final BufferedImage maskImage;
	
	public ComposeDisjointOut(final BufferedImage maskImage) {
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
		
		// Only the first source pixel is read; its low byte feeds red.
		int sv = srcRawStorage[0];
		
		
		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		
		// With no clip, the whole drawable extent is written.
		final Region selectedDstClip = (dstClipOnSurface == null ? RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents()) : dstClipOnSurface);
		
		for (final Box box : selectedDstClip) {
			final int dx1 = box.getX1();
			final int dy1 = box.getY1();
			final int dx2 = box.getX2();
			final int dy2 = box.getY2();
			
			for (int y = dy1; y < dy2; ++y) {
				int dstix = (y * dstStride) + dx1;
				// The mask origin sits at (dstX, dstY), so the mask must cover each clip box from
				// there.
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
				
				for (int x = dx1; x < dx2; ++x) {
					
					final int mv = maskRawStorage[maskix];
					
					int faDivR = ((mv >>> 16) & 0xFF); // Src.ma / Mask.ma
					int faDivG = ((mv >>>  8) & 0xFF); // Src.ma / Mask.ma
					int faDivB = ((mv       ) & 0xFF); // Src.ma / Mask.ma
					
					// m = 0 gives Integer.MAX_VALUE; any other m gives 0.
					int faR = (faDivR == 0) ? Integer.MAX_VALUE : 0 / faDivR;
					int faG = (faDivG == 0) ? Integer.MAX_VALUE : 0 / faDivG;
					int faB = (faDivB == 0) ? Integer.MAX_VALUE : 0 / faDivB;
					
					// The clamp turns Integer.MAX_VALUE into 255 for m = 0; other m stay 0.
					if (faR > 255) faR = 255;
					if (faG > 255) faG = 255;
					if (faB > 255) faB = 255;
					// The source term is then weighted by the mask channel.
					faR = faR * faDivR / 255;
					faG = faG * faDivG / 255;
					faB = faB * faDivB / 255;
					
					
					// The weight is 255 * 0 / 255 = 0 for m = 0 and 0 * m / 255 = 0 otherwise, so
					// each channel is 127 / 255 = 0.
					int dr = ((((sv      ) & 0xFF) * faR) + 127) / 255;
					int dg = ((((sv >>>  8) & 0xFF) * faG) + 127) / 255;
					int db = ((((sv >>> 16) & 0xFF) * faB) + 127) / 255;
					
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
