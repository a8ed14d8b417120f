/*
 * Composes a constant source over a 24-bit destination through a per-channel mask, using integer
 * arithmetic with rounding. compose resolves the destination and source int buffers and reads the
 * source once. It then walks every clip box row by row, advancing the destination and mask indexes
 * together and rewriting each pixel in place.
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

/**
 * Paints the source pixel weighted by the mask channel and adds the destination scaled by the
 * inverse mask channel.
 */
public class ComposeDisjointOver implements IComposer {
	
	/**
	 * Per-pixel mask whose bits 16–23, 8–15 and 0–7 weight red, green and blue; its top byte is
	 * not read.
	 */
	private final BufferedImage maskImage;
	
	public ComposeDisjointOver(final BufferedImage maskImage) {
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
		
		// Only the first source pixel is read, so every pixel gets the same color; its low byte
		// feeds red.
		int sv = srcRawStorage[0];
		
		
		// The mask raster must be int-backed or the cast throws; rows are taken to be image-width
		// ints apart.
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
				// The mask origin sits at (dstX, dstY), so the mask must cover each clip box from
				// there or the array read throws.
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
				
				for (int x = dx1; x < dx2; ++x) {
					
					final int dv = dstRawStorage[dstix];
					
					final int mv = maskRawStorage[maskix];
										
					int fbDivR = ((mv >>> 16) & 0xFF); // Mask.ma
					int fbDivG = ((mv >>>  8) & 0xFF); // Mask.ma
					int fbDivB = ((mv       ) & 0xFF); // Mask.ma

					// This is exactly 255 - m, in 0..255, so the clamp below never changes it.
					int fbR = 255 * (255 - fbDivR) / 255; 
					int fbG = 255 * (255 - fbDivG) / 255;
					int fbB = 255 * (255 - fbDivB) / 255;

					if (fbR > 255) fbR = 255;
					if (fbG > 255) fbG = 255;
					if (fbB > 255) fbB = 255;
					
					// The source is weighted by the mask, so the two weights add up to 255. For
					// example, s = 200, d = 100 and m = 0 give 100.
					int dr = (fbDivR * (((sv      ) & 0xFF)) + ((((dv >>> 16) & 0xFF) * fbR) + 127)) / 255;
					if (dr > 255) dr = 255;					
					int dg = (fbDivG * (((sv >>>  8) & 0xFF)) + ((((dv >>>  8) & 0xFF) * fbG) + 127)) / 255;
					if (dg > 255) dg = 255;
					int db = (fbDivB * (((sv >>> 16) & 0xFF)) + ((((dv      ) & 0xFF) * fbB) + 127)) / 255;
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
