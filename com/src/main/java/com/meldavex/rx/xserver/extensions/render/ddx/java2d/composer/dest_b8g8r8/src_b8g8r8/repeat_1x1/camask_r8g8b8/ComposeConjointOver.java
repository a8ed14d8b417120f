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

/**
 * Adds the single source pixel, weighted by each mask channel, to the destination, scaled by the
 * inverse of each mask channel.
 */
public class ComposeConjointOver implements IComposer {
	private final BufferedImage maskImage;
	
	public ComposeConjointOver(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	/*
      ConjointOver (CONJOINT_OVER):
         Fa = 1
         Fb = min((1-As)/Ad,1)
         
         Dca' = Sca + Dca * Fb
         Da'  = Sa + Da * Fb 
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
		
		// Only the first source pixel is read, and it is used everywhere.
		int sv = srcRawStorage[0];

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
				// The mask pixel for (x, y) is at (x - dstX, y - dstY), so the mask must cover
				// each clip box.
				int maskix = (y-dstY) * maskStride + (dx1 - dstX); 
				
				for(int x=dx1; x<dx2; x++) {
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					int fbDiv = 255;
					// This equals the mask channel exactly, so fb = 255 - channel. Mask red from
					// bits 16 to 23 pairs with pixel red in the low byte.
					int fbR = (255 * ((mv >>> 16) & 0xFF)) / fbDiv;
					int fbG = (255 * ((mv >>>  8) & 0xFF)) / fbDiv;
					int fbB = (255 * ((mv       ) & 0xFF)) / fbDiv;

					fbR = fbR > 255 ? 0 : 255 - fbR;
					fbG = fbG > 255 ? 0 : 255 - fbG;
					fbB = fbB > 255 ? 0 : 255 - fbB;

					// The source is weighted by the mask channel, 255 - fb, and 127 rounds the
					// sum. The clamp only guards the range. Example: source 200, dest 100 and
					// mask 0 give 25627 / 255 = 100, the destination unchanged.
					int dr = ((255 - fbR) * ((sv      ) & 0xff) + ((dv      ) & 0xff) * fbR + 127) / 255;
					if (dr > 255) { dr = 255; }
					
					int dg = ((255 - fbG) * ((sv >>  8) & 0xff) + ((dv >>  8) & 0xff) * fbG + 127) / 255;
					if (dg > 255) { dg = 255; }
					
					int db = ((255 - fbB) * ((sv >> 16) & 0xff) + ((dv >> 16) & 0xff) * fbB + 127) / 255;

					if (db > 255) { db = 255; }

					dstRawStorage[dstix] = (db << 16)|(dg << 8)|(dr);
					
					dstix++;
					maskix++;
				}
			}
		}
	}

}
