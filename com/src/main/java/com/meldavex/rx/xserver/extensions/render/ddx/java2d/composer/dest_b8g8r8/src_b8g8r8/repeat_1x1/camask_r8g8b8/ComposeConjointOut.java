/*
 * Composites a one-pixel source through a per-channel mask onto a 24-bit destination in place.
 * Each channel is the source scaled by a factor derived from the matching mask channel, and the
 * old destination value plays no part. compose reads the source pixel once, then walks every box
 * of the clip row by row. A destination index and a mask index advance together, so the mask held
 * in the field must cover every clipped pixel relative to (dstX, dstY).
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

public class ComposeConjointOut implements IComposer {
	private final BufferedImage maskImage;
	
	public ComposeConjointOut(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	/*
      ConjointOut (CONJOINT_OUT, CLEAR ):
         Fa = min((1-Ad)/As,1)
         Fb = 0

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
		
		// The source repeats a single pixel, so only element 0 is read, and srcX and srcY do not
		// affect the result.
		int sv = srcRawStorage[0];

		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		// The mask's int array is indexed with its width as the row stride, so each mask row is
		// taken to be exactly one width long.
		int maskStride =  maskImage.getWidth();
		
		if (dstClipOnSurface == null) {
			// With no clip, every pixel of the destination drawable is written.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		for(Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			for (int y=dy1; y<dy2; y++) {
				int dstix = y * dstStride + dx1;
				// Surface pixel (x, y) reads mask element (y - dstY) * maskStride + (x - dstX), so
				// the mask's origin sits at (dstX, dstY); an index outside the mask array throws
				// ArrayIndexOutOfBoundsException.
				int maskix = (y-dstY) * maskStride + (dx1 - dstX); 
				
				for(int x=dx1; x<dx2; x++) {
					int mv = maskRawStorage[maskix];

					int faDivR = (mv >>> 16) & 0xFF;
					int faDivG = (mv >>>  8) & 0xFF;
					int faDivB = (mv       ) & 0xFF;
					
					// A zero mask channel takes the MAX_VALUE branch, which avoids dividing by
					// zero and then becomes 0 below. Example: mask 255 gives 65025 / 255 = 255,
					// and 255 - 255 = 0.
					int faR = (faDivR == 0 ? Integer.MAX_VALUE : 65025 / faDivR);
					int faG = (faDivG == 0 ? Integer.MAX_VALUE : 65025 / faDivG);
					int faB = (faDivB == 0 ? Integer.MAX_VALUE : 65025 / faDivB);
					
					faR = faR > 255 ? 0 : 255 - faR;
					faG = faG > 255 ? 0 : 255 - faG;
					faB = faB > 255 ? 0 : 255 - faB;
					
					// Mask bits 16-23 weight the source's low byte and mask bits 0-7 its high
					// byte. Adding 127 rounds to nearest: 200 * 128 gives 25727 / 255 = 100.
					int dr = (((sv      ) & 0xff) * faR + 127) / 255;
					int dg = (((sv >>  8) & 0xff) * faG + 127) / 255;
					int db = (((sv >> 16) & 0xff) * faB + 127) / 255;

					// Each channel is at most (255 * 255 + 127) / 255 = 255, so the top byte is
					// written as 0.
					dstRawStorage[dstix] = (db << 16)|(dg << 8)|(dr);
					
					dstix++;
					maskix++;
				}
			}
		}
	}

}
