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
 * Per channel, takes the source weighted by the mask channel, and adds the destination scaled by
 * the inverse of the mask.
 */
public class ComposeDisjointAtop implements IComposer {
	private final BufferedImage maskImage;
	
	public ComposeDisjointAtop(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	/*
       DisjointAtop (DISJOINT_ATOP):
         Fa = 1
         Fb = min(1, (1-As)/Ad)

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
		
		// Only the first source pixel is read, and it is used for every destination pixel.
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

					int faDivR = (mv >>> 16) & 0xFF;
					int faDivG = (mv >>>  8) & 0xFF;
					int faDivB = (mv       ) & 0xFF;
					
					// 0 divided by a nonzero channel is 0, which gives factor 255. A zero channel
					// takes MAX_VALUE and gives factor 0. So fa is only ever 0 or 255.
					int faR = (faDivR == 0 ? Integer.MAX_VALUE : 0 / faDivR);
					int faG = (faDivG == 0 ? Integer.MAX_VALUE : 0 / faDivG);
					int faB = (faDivB == 0 ? Integer.MAX_VALUE : 0 / faDivB);
					
					faR = faR > 255 ? 0 : 255 - faR;
					faG = faG > 255 ? 0 : 255 - faG;
					faB = faB > 255 ? 0 : 255 - faB;

					int fbDiv = 255;
					// The divide by 255 is exact, so fb = 255 - channel, which stays within 0 to
					// 255.
					int fbR = (255 * (255 - ((mv >>> 16) & 0xFF))) / fbDiv;
					int fbG = (255 * (255 - ((mv >>>  8) & 0xFF))) / fbDiv;
					int fbB = (255 * (255 - ((mv       ) & 0xFF))) / fbDiv;
					if(fbR > 255) { fbR = 255; }
					if(fbG > 255) { fbG = 255; }
					if(fbB > 255) { fbB = 255; }

					// Example: mask 0 leaves the destination unchanged, since (d * 255 + 127) /
					// 255 = d. Mask 255 gives the source alone. In between, the source weighted
					// by the mask and the destination by its inverse add up; the clamp only
					// guards the range.
					int dr = (((sv      ) & 0xff) * faDivR * faR / 255 + ((dv)       & 0xff) * fbR + 127) / 255;
					if (dr > 255) { dr = 255; }
					
					int dg = (((sv >>  8) & 0xff) * faDivG * faG / 255 + ((dv >>  8) & 0xff) * fbG + 127) / 255;
					if (dg > 255) { dg = 255; }
					
					int db = (((sv >> 16) & 0xff) * faDivB * faB / 255 + ((dv >> 16) & 0xff) * fbB + 127) / 255;

					if (db > 255) { db = 255; }

					dstRawStorage[dstix] = (db << 16)|(dg << 8)|(dr);
					
					dstix++;
					maskix++;
				}
			}
		}
	}

}
