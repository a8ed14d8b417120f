/*
 * Adds a one-pixel source onto the existing destination in place, scaling the source per channel
 * by a factor taken from the mask and clamping each channel at 255. compose reads the source pixel
 * once, then walks each clip box row by row, with destination and mask indices advancing together.
 * The mask is placed at (dstX, dstY), so it must cover every clipped pixel.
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

public class ComposeConjointOverReverse implements IComposer {
	private final BufferedImage maskImage;
	
	public ComposeConjointOverReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	/*
      ConjointOverReverse (CONJOINT_OVER_REVERSE):
         Fa = min((1-Ad)/As,1)
         Fb = 1
         
         Dca' = Sca * Fa + Dca
         Da'  = Sa * Fa + Da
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
		
		// Only the first source element is read, since the source is one repeated pixel; srcX and
		// srcY do not affect the result.
		int sv = srcRawStorage[0];

		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride =  maskImage.getWidth();
		
		if (dstClipOnSurface == null) {
			// With no clip, the whole destination drawable is composited.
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
					
					// A zero mask channel takes the MAX_VALUE branch to avoid dividing by zero,
					// and it then becomes 0 below. Example: mask 255 gives 65025 / 255 = 255,
					// hence fa 0; mask 128 gives 508, which is above 255, hence also 0.
					int faR = (faDivR == 0 ? Integer.MAX_VALUE : 65025 / faDivR);
					int faG = (faDivG == 0 ? Integer.MAX_VALUE : 65025 / faDivG);
					int faB = (faDivB == 0 ? Integer.MAX_VALUE : 65025 / faDivB);
					
					faR = faR > 255 ? 0 : 255 - faR;
					faG = faG > 255 ? 0 : 255 - faG;
					faB = faB > 255 ? 0 : 255 - faB;

					// The term 255 * d keeps the destination at full weight: with fa 0 and
					// destination 100, (25500 + 127) / 255 = 100. The clamp keeps the channel in
					// one byte when the added source pushes the sum past 255.
					int dr = (((sv      ) & 0xff) * faR + 255 * ((dv      ) & 0xff) + 127) / 255;
					if (dr > 255) { dr = 255; }
					
					int dg = (((sv >>  8) & 0xff) * faG + 255 * ((dv >>  8) & 0xff) + 127) / 255;
					if (dg > 255) { dg = 255; }
					
					int db = (((sv >> 16) & 0xff) * faB + 255 * ((dv >> 16) & 0xff) + 127) / 255;
					if (db > 255) { db = 255; }

					// Mask bits 16-23 and source bits 0-7 feed the low byte, and the top byte is
					// written as 0.
					dstRawStorage[dstix] = (db << 16)|(dg << 8)|(dr);
					
					dstix++;
					maskix++;
				}
			}
		}
	}

}
