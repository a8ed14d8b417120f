/*
 * Blends a one-pixel source with the existing destination per channel and writes the sum in place,
 * clamped at 255. The source is scaled by a factor from dividing 65025 by the mask channel, and
 * the destination by the inverse of the mask channel. compose reads the source pixel once, then
 * walks each clip box row by row, advancing destination and mask indices together. The mask is
 * placed at (dstX, dstY) and must cover every clipped pixel.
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

public class ComposeConjointXor implements IComposer {
	private final BufferedImage maskImage;
	
	public ComposeConjointXor(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	/*
      ConjointXor (CONJOINT_XOR):
         Fa = min((1-Ad)/As,1)
         Fb = min((1-As)/Ad,1)
         
         Dca' = Sca * Fa + Dca * Fb
         Da'  = Sa * Fa + Da * Fb 
    */

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		
		// Only element 0 is read because the source is a single repeated pixel, so srcX and srcY
		// do not change the result.
		int sv = srcRawStorage[0];

		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride =  maskImage.getWidth();
		
		if (dstClipOnSurface == null) {
			// A null clip means every pixel of the destination drawable.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		for(Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			for (int y=dy1; y<dy2; y++) {
				int dstix = y * dstStride + dx1;
				int maskix = (y-dstY) * maskStride + (dx1 - dstX); 
				
				for(int x=dx1; x<dx2; x++) {
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					int faDivR = (mv >>> 16) & 0xFF;
					int faDivG = (mv >>>  8) & 0xFF;
					int faDivB = (mv       ) & 0xFF;
					
					// The MAX_VALUE branch keeps a zero mask channel from dividing by zero, and
					// the check below then sets fa to 0. Example: mask 64 gives 65025 / 64 = 1016,
					// which is above 255, so fa is 0.
					int faR = (faDivR == 0 ? Integer.MAX_VALUE : 65025 / faDivR);
					int faG = (faDivG == 0 ? Integer.MAX_VALUE : 65025 / faDivG);
					int faB = (faDivB == 0 ? Integer.MAX_VALUE : 65025 / faDivB);
					
					faR = faR > 255 ? 0 : 255 - faR;
					faG = faG > 255 ? 0 : 255 - faG;
					faB = faB > 255 ? 0 : 255 - faB;

					int fbDiv = 255;
					// This yields m again, so fb becomes 255 - m: mask 0 keeps the whole
					// destination, and mask 255 drops it.
					int fbR = (255 * ((mv >>> 16) & 0xFF)) / fbDiv;
					int fbG = (255 * ((mv >>>  8) & 0xFF)) / fbDiv;
					int fbB = (255 * ((mv       ) & 0xFF)) / fbDiv;

					fbR = fbR > 255 ? 0 : 255 - fbR;
					fbG = fbG > 255 ? 0 : 255 - fbG;
					fbB = fbB > 255 ? 0 : 255 - fbB;

					// Example: mask 0 gives fa 0 and fb 255, so destination 80 stays at (20400 +
					// 127) / 255 = 80. Mask 255 gives fa 0 and fb 0, so the channel becomes 127 /
					// 255 = 0.
					int dr = (((sv      ) & 0xff) * faR + ((dv     ) & 0xff) * fbR + 127) / 255;
					if (dr > 255) { dr = 255; }
					
					int dg = (((sv >>  8) & 0xff) * faG + ((dv  >> 8) & 0xff) * fbG + 127) / 255;
					if (dg > 255) { dg = 255; }
					
					int db = (((sv >> 16) & 0xff) * faB + ((dv >> 16) & 0xff) * fbB + 127) / 255;
					if (db > 255) { db = 255; }

					// Mask bits 16-23 govern the low byte, and the top byte is written as 0.
					dstRawStorage[dstix] = (db << 16)|(dg << 8)|(dr);
					
					dstix++;
					maskix++;
				}
			}
		}
	}

}
