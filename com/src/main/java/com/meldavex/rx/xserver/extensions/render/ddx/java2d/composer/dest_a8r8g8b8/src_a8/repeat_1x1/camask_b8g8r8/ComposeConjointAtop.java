/*
 * Applies a conjoint atop blend to 32-bit ARGB destination pixels, using a single source alpha
 * byte and a per-channel mask aligned at dstX, dstY. For each pixel of the clip, the source factor
 * comes from the ratio of destination alpha to source alpha. The destination factors come from the
 * ratio of source alpha times mask to destination alpha. Colour channels are scaled by the
 * destination factors alone, while the alpha sums both terms. Every ratio divides by a byte that
 * can be zero, so each division is guarded.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointAtop implements IComposer {

	/**
	 * Per-channel mask; compose casts its data buffer to DataBufferInt, so the image must be
	 * int-backed.
	 */
	private final BufferedImage maskImage;

	public ComposeConjointAtop(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(
			    final Picture srcPicture
			  , final Picture dstPicture
			  , Region dstClipOnSurface
			  , final int srcX
			  , final int srcY
			  , final int dstX
			  , final int dstY
		) {

		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();	
		
		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
		// The source is one alpha byte taken from the start of its storage, reused for every
		// pixel.
		final byte sv =  srcRawStorage[0];
		
		// BufferedImage.getData returns a copy of the raster, so every call copies the whole mask
		// before reading it.
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		
		final int maskStride = maskImage.getWidth();
		
		// With no clip given, the whole destination drawable is composed.
		if(dstClipOnSurface==null){
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());			
		}
		
		for(Box box : dstClipOnSurface){
			final int dx1 = box.getX1();
			final int dy1 = box.getY1();
			final int dx2 = box.getX2();
			final int dy2 = box.getY2();
			
			for(int y = dy1; y < dy2;  y++){
				int dstix = y * dstStride + dx1;
				// The mask is addressed relative to dstX, dstY with its own width as stride; it
				// must cover every clip pixel, or the index leaves the array.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				
				for(int x = dx1;  x < dx2;  x++, dstix++, maskix++){
					final int dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];
					final int faDivA =        sv & 0xff;
					// The low mask byte belongs to red and the third byte to blue, matching the
					// shifts used for fbR and fbB below.
					final int faDivR =        mv & 0xff;
					final int faDivG =        (mv >>> 8) & 0xff;
					final int faDivB =        (mv >>> 16) & 0xff;
					
					// faA is the destination alpha over the source alpha; a zero source alpha gives
					// Integer.MAX_VALUE, which the clamp below turns into 255.
					int faA = faDivA == 0 ? Integer.MAX_VALUE : 255 * (dv >>> 24) / faDivA;
					int faR = faDivR == 0 ? Integer.MAX_VALUE : 255 * (dv >>> 24) / faDivR;
					int faG = faDivG == 0 ? Integer.MAX_VALUE : 255 * (dv >>> 24) / faDivG;
					int faB = faDivB == 0 ? Integer.MAX_VALUE : 255 * (dv >>> 24) / faDivB;
					
					if (faA > 255) faA = 255;
					if (faR > 255) faR = 255;
					if (faG > 255) faG = 255;
					if (faB > 255) faB = 255;
					
					// A zero destination alpha makes every fb Integer.MAX_VALUE, which the
					// inversion turns into 0; faA is then irrelevant, so such a pixel ends as 0 in
					// all four bytes.
					final int fbDiv =        (dv >>> 24);
					int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (sv & 0xff) / fbDiv;
					int fbR = fbDiv == 0 ? Integer.MAX_VALUE : (sv & 0xff) * (mv & 0xff) / fbDiv;
					int fbG = fbDiv == 0 ? Integer.MAX_VALUE : (sv & 0xff) * ((mv >>> 8) & 0xff) / fbDiv;
					int fbB = fbDiv == 0 ? Integer.MAX_VALUE : (sv & 0xff) * ((mv >>> 16) & 0xff) / fbDiv;
					
					// Ratios above 255 become 0, the rest 255 minus the ratio; Sa 255 times mask
					// 100 over alpha 200 gives 127, so fbR is 128. fbA is 255 minus 255 * Sa / a,
					// e.g. Sa 128 over alpha 255 gives 127.
					fbA = fbA > 255 ? 0 : 255 - fbA;
					fbR = fbR > 255 ? 0 : 255 - fbR;
					fbG = fbG > 255 ? 0 : 255 - fbG;
					fbB = fbB > 255 ? 0 : 255 - fbB;
					
					// Example: Sa 255 over alpha 64 gives faA 64 and fbA 1016, inverted to 0, so
					// da is (16320 + 127) / 255 = 64. With Sa 0, faA is 255 and fbA is 255, giving
					// back the old alpha.
					int da = ((sv & 0xff)         * faA  + ((dv >>> 24)        * fbA) + 127) / 255;
					// Keeps da within one byte before it is shifted into the top eight bits.
					if (da > 255) da = 255;
					                        
					// The source carries no colour, so each channel is just the destination times
					// its fb; Sa 0 makes every fb 255, and (c * 255 + 127) / 255 leaves c
					// unchanged.
					final int dr = ((dv >>> 16 & 0xff) * fbR + 127) / 255;
					final int dg = ((dv >>>  8 & 0xff) * fbG + 127) / 255;
					final int db = ((dv        & 0xff) * fbB + 127) / 255;
					
					// Repacks the pixel as alpha, red, green and blue from high to low byte.
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg <<  8) | (db);
				}
			}
		}
		

	}
	
}
