/*
 * Scales a 24-bit destination in place, multiplying each channel by the inverse of the matching
 * mask channel; the source picture is never read. compose walks each clip box row by row,
 * advancing destination and mask indices together. The mask is placed at (dstX, dstY) on the
 * surface, and a null clip means the whole drawable.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointOutReverse implements IComposer {
	private final BufferedImage maskImage;
	
	public ComposeConjointOutReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	/*
       ConjointOutReverse (CONJOINT_OUT_REVERSE):
         Fa = 0
         Fb = min(1,(1-As)/Ad)

         Dca' = Sca * Fa + Dca * Fb
         Da'  = Sa * Fa + Da * Fb
     */

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();

		int dstStride = surfaceBuffer.getStorageStride();

		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride =  maskImage.getWidth();
		
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		for(Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			for (int y=dy1; y<dy2; y++) {
				int dstix = y * dstStride + dx1;
				// Surface pixel (x, y) maps to mask pixel (x - dstX, y - dstY), so the mask must
				// cover every clipped pixel.
				int maskix = (y-dstY) * maskStride + (dx1 - dstX); 
				
				for(int x=dx1; x<dx2; x++) {
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					int fbDiv = 255;
					// Dividing 255 * m by 255 gives m back exactly, so fb is never above 255 and
					// ends as 255 - m. Example: mask 0 gives fb 255, and mask 255 gives fb 0.
					int fbR = (255 * ((mv >>> 16) & 0xFF)) / fbDiv;
					int fbG = (255 * ((mv >>>  8) & 0xFF)) / fbDiv;
					int fbB = (255 * ((mv       ) & 0xFF)) / fbDiv;

					fbR = fbR > 255 ? 0 : 255 - fbR;
					fbG = fbG > 255 ? 0 : 255 - fbG;
					fbB = fbB > 255 ? 0 : 255 - fbB;

					// Example: destination 200 with mask 128 gives fb 127 and (25400 + 127) / 255
					// = 100; mask 0 gives 51127 / 255 = 200, unchanged. Mask bits 16-23 act on the
					// low byte.
					int dr = (((dv      ) & 0xff) * fbR + 127) / 255;
					int dg = (((dv >>  8) & 0xff) * fbG + 127) / 255;
					int db = (((dv >> 16) & 0xff) * fbB + 127) / 255;

					// Each channel stays within 0 to 255, so the top byte is written as 0.
					dstRawStorage[dstix] = (db << 16)|(dg << 8)|(dr);
					
					dstix++;
					maskix++;
				}
			}
		}
	}

}
