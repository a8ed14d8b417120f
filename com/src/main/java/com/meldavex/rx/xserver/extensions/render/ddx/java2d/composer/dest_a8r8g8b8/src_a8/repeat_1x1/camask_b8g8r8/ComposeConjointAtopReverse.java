/*
 * Walks every box of the destination clip, reading one source alpha byte, the per-channel mask
 * aligned at dstX, dstY and each 32-bit destination pixel. It writes back, in place, a pixel whose
 * colour is the destination scaled by the destination factors, and whose alpha is source alpha
 * times faA plus destination alpha times fbA. Guarded divisions turn zero divisors into
 * Integer.MAX_VALUE, which the later inversion or clamp maps into 0 to 255.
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

/**
 * Reverse conjoint atop for the same pixel formats: the source factor is inverted from the
 * destination-to-mask ratio, the destination factor is the source alpha times mask to destination
 * ratio capped at 255.
 */
public class ComposeConjointAtopReverse implements IComposer {

	/**
	 * Per-channel mask; it must be backed by ints for the DataBufferInt cast in compose to
	 * succeed.
	 */
	private final BufferedImage maskImage;

	/**
	 * Only keeps the reference; nothing is read until compose runs.
	 */
	public ComposeConjointAtopReverse(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	/**
	 * The destination storage must be an int array and the source storage a byte array, as the
	 * casts below require.
	 */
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
		// Only the first source byte is read, and it serves as the alpha for every pixel.
		final byte sv =  srcRawStorage[0];
		
		// BufferedImage.getData hands back a copy of the raster, so the whole mask is copied on
		// each call.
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
				// Mask coordinates are destination coordinates minus dstX, dstY, with the mask
				// width as stride; every clip pixel must fall inside the mask, or the index leaves
				// the array.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				
				for(int x = dx1;  x < dx2;  x++, dstix++, maskix++){
					final int dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];
					final int faDivA =        sv & 0xff;
					// The low mask byte goes with red and the third byte with blue, as in the fb
					// ratios below.
					final int faDivR =        mv & 0xff;
					final int faDivG =        (mv >>> 8) & 0xff;
					final int faDivB =        (mv >>> 16) & 0xff;
					
					int faA = faDivA == 0 ? Integer.MAX_VALUE : 255 * (dv >>> 24) / faDivA;
					int faR = faDivR == 0 ? Integer.MAX_VALUE : 255 * (dv >>> 24) / faDivR;
					int faG = faDivG == 0 ? Integer.MAX_VALUE : 255 * (dv >>> 24) / faDivG;
					int faB = faDivB == 0 ? Integer.MAX_VALUE : 255 * (dv >>> 24) / faDivB;
					
					// Ratios above 255 give 0, so a zero mask byte or source alpha also yields 0. faA
					// is 255 minus 255 * Da / Sa, e.g. Sa 255 and alpha 64 give 191.
					faA = faA > 255 ? 0 : 255 - faA;
					faR = faR > 255 ? 0 : 255 - faR;
					faG = faG > 255 ? 0 : 255 - faG;
					faB = faB > 255 ? 0 : 255 - faB;
					
					// A zero destination alpha makes every fb Integer.MAX_VALUE, which clamps to
					// 255 and keeps the colour as it was. When Sa is nonzero, faA is then 255, so
					// the result alpha equals Sa; for example, Sa 128 over alpha 0 gives alpha
					// 128.
					final int fbDiv =        (dv >>> 24);
					int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (sv & 0xff) / fbDiv;
					// Example: Sa 255 and mask 100 over alpha 200 give 25500 / 200 = 127.
					int fbR = fbDiv == 0 ? Integer.MAX_VALUE : (sv & 0xff) * (mv & 0xff) / fbDiv;
					int fbG = fbDiv == 0 ? Integer.MAX_VALUE : (sv & 0xff) * ((mv >>> 8) & 0xff) / fbDiv;
					int fbB = fbDiv == 0 ? Integer.MAX_VALUE : (sv & 0xff) * ((mv >>> 16) & 0xff) / fbDiv;
					
					// fbA is min(255, 255 * Sa / a); Sa 255 gives 255 for any a.
					if (fbA > 255) fbA = 255;
					if (fbR > 255) fbR = 255;
					if (fbG > 255) fbG = 255;
					if (fbB > 255) fbB = 255;
					
					// Example: Sa 128 over alpha 255 gives faA 508, inverted to 0, and fbA 128, so
					// da is (32640 + 127) / 255 = 128.
					int da = ((sv & 0xff)         * faA  + ((dv >>> 24)        * fbA) + 127) / 255;
					// Keeps da within one byte before the shift into the top eight bits.
					if (da > 255) da = 255;
					                        
					// Only destination colour is scaled, since the source has none; green 100 with
					// fbG 127 gives (12700 + 127) / 255 = 50.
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
