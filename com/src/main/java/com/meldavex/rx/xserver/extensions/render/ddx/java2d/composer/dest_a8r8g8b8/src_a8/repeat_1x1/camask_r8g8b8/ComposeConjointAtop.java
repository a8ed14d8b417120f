/*
 * Applies the conjoint atop weights to an A8R8G8B8 destination in place, using one repeated source
 * alpha and a per-channel mask with bits 16 to 23 for red. Fa comes from the destination alpha
 * divided by the source alpha or a mask channel. Fb comes from the mask times the source alpha
 * divided by the destination alpha. Both are clamped to 0 to 255, and Integer.MAX_VALUE stands in
 * for any zero divisor. The new alpha blends the source alpha by Fa with the destination alpha by
 * Fb, and each colour keeps only the destination channel scaled by Fb.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1.camask_r8g8b8;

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

	private final BufferedImage maskImage;
	
	public ComposeConjointAtop(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, 
			final int srcX, final int srcY, final int dstX, final int dstY) {
		
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		
		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
		
		// The repeated 1x1 source supplies one alpha byte for all pixels, read as 0 to 255 through
		// sv&0xFF.
		final byte sv = srcRawStorage[0]; 

		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		
		if(dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		for (Box box : dstClipOnSurface) {
			int x1 = box.getX1();
			int y1 = box.getY1();
			int x2 = box.getX2();
			int y2 = box.getY2();
						
			for (int y=y1; y<y2; y++) {
				int dstix = (y*dstStride) + x1; 
				// The mask is read at the surface pixel minus dstX, dstY, so mask pixel (0, 0)
				// lies at dstX, dstY.
				int maskix = ((y-dstY)*maskStride) + (x1-dstX); 
				
				for (int x=x1; x<x2; x++) {				
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					
					// The alpha divisor is the source alpha, while each colour divisor is the mask
					// channel alone.
					int faDivA = (sv&0xFF);
					int faDivR = (mv>>>16) & 0xFF;
					int faDivG = (mv>>>8) & 0xFF;
					int faDivB = mv & 0xFF;
					
					int faA = faDivA == 0 ? Integer.MAX_VALUE : (dv>>>24) * 255 / faDivA;
					// Fa per channel is min(255, dstAlpha*255/srcAlpha); a zero source alpha takes
					// Integer.MAX_VALUE so the clamp below yields 255 instead of dividing by zero.
					// Alpha 128 and source 200 give 32640/200 = 163.
					int faR = (faDivR == 0) ? Integer.MAX_VALUE : (dv>>>24) * 255 / faDivR;
					int faG = (faDivG == 0) ? Integer.MAX_VALUE : (dv >>> 24) * 255 / (faDivG);
					int faB = (faDivB == 0) ? Integer.MAX_VALUE : (dv >>> 24) * 255 / (faDivB);

					// Clamping turns large ratios into full weight: destination alpha 255 over
					// source 100 gives 650, clamped to 255.
					faA = faA > 255 ? 255 : faA;
					faR = faR > 255 ? 255 : faR;
					faG = faG > 255 ? 255 : faG;
					faB = faB > 255 ? 255 : faB;
					
					int fbDiv = dv>>>24;
					// Fb per channel is 255 minus min(255, mask*srcAlpha/dstAlpha), and 0 when the
					// destination alpha is zero. Mask 64 with source 255 at alpha 128 gives
					// 16320/128 = 127, so Fb is 128.
					int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : 255 * (sv&0xFF) / fbDiv;
					int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : (( (mv>>>16) & 0xFF) * (sv&0xFF)) / fbDiv;
					int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : (((mv>>>8 ) & 0xFF) * (sv&0xFF)) / fbDiv;
					int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : (( mv      & 0xFF) * (sv&0xFF)) / fbDiv;

					// A ratio over 255, including the MAX_VALUE sentinel, gives Fb 0. Mask 255 and
					// source 255 at alpha 128 give 508, so that destination channel is cleared.
					fbA = fbA > 255 ? 0 : 255 - fbA;
					fbR = fbR > 255 ? 0 : 255 - fbR;
					fbG = fbG > 255 ? 0 : 255 - fbG;
					fbB = fbB > 255 ? 0 : 255 - fbB;
					
					// Source 255 at alpha 128 gives faA 128 and fbA 0, so da is (32640+0+127)/255
					// = 128.
					int da = ((((sv&0xFF) * faA) + 
								(((dv>>>24)) * fbA) + 127) / 255);
					
					if (da > 255) {
						da = 255;
					}
					
					// The A8 source has no colour, so only the destination term remains. Red 200
					// with fbR 128 gives (25600+127)/255 = 100.
					int dr = ((((dv>>>16) & 0xFF) * fbR) + 127) / 255;
					int dg = ((((dv>>>8) & 0xFF) * fbG) + 127) / 255;
					int db = (((dv & 0xFF) * fbB) + 127) / 255;
					
					dv = (da << 24) | (dr << 16) | (dg << 8) | db;
								
					dstRawStorage[dstix] = dv;
					
					dstix++;
					maskix++;
				}
			}
		}
	}
}
