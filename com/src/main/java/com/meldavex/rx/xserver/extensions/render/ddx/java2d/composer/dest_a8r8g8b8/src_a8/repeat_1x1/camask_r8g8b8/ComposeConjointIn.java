/*
 * Applies the conjoint in rule with one repeated source alpha to an A8R8G8B8 destination in place.
 * It walks every box of the clip, or the drawable's extents when the clip is null, and replaces
 * each pixel with a pure alpha value derived from the source alpha and the old destination alpha.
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

public class ComposeConjointIn implements IComposer {

	private final BufferedImage maskImage;
	
	public ComposeConjointIn(final BufferedImage maskImage) {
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
		
		// The repeated 1x1 source yields one alpha byte for every pixel; sv&0xFF reads it as 0 to
		// 255.
		final byte sv = srcRawStorage[0]; 

		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		
		// A null clip means the whole drawable, built as a region from its extents.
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
				// dstStride is in ints, so dstix is the pixel's array slot, and maskix tracks the
				// mask pixel offset by dstX, dstY.
				int maskix = ((y-dstY)*maskStride) + (x1-dstX); 
				
				for (int x=x1; x<x2; x++) {				
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					
					int faDivA = (sv&0xFF);
					// faA is min(255, dstAlpha*255/srcAlpha); a zero source alpha takes MAX_VALUE.
					int faA = faDivA == 0 ? Integer.MAX_VALUE : (dv>>>24) * 255 / faDivA;

					// Destination alpha 255 over source 100 gives 650, clamped to 255, so da
					// becomes (25500+127)/255 = 100. Since faA and the source alpha are both at
					// most 255, da never passes 255.
					faA = faA > 255 ? 255 : faA;
					
					// The new alpha is the source alpha times faA, rounded: source 255 and
					// destination alpha 100 give (25500+127)/255 = 100.
					int da = (((sv&0xFF) * faA) +  127) / 255;
					
					// only the alpha channel is kept; colour channels are cleared
					dv = (da << 24);
								
					dstRawStorage[dstix] = dv;
					
					dstix++;
					maskix++;
				}
			}
		}
	}
}
