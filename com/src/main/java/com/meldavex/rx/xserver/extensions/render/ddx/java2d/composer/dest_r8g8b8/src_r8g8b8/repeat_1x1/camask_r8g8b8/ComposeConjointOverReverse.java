/*
 * Adds a solid source color onto each destination pixel inside the clip, weighting the source per
 * channel by a factor derived from a component mask. The old destination keeps full weight, and
 * each channel is then clamped to 255. The source contributes only its first stored pixel, and the
 * mask origin sits at (dstX, dstY) on the destination surface. A null clip stands for the whole
 * drawable extent.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1.camask_r8g8b8;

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
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
	Region dstClipOnSurface, int srcX, int srcY,
	int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		// Although the source is a drawable, this is a repeat source.  We only care about the first pixel.
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		int sv = srcRawStorage[0];
		
		// The mask must be int-backed for this cast, and its rows are indexed with the image width
		// as stride.
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		if(dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		
		for(Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
			for(int y = dy1; y < dy2; y++) {
				int dstix = y * dstStride + dx1;
				// Subtracting dstX and dstY converts surface coordinates to mask coordinates; if
				// the mask does not cover a clipped pixel, the index falls outside its array.
				int maskix = (y-dstY) * maskStride + (dx1-dstX);
				
				for(int x = dx1; x < dx2; x++) {
					int dr, dg, db, dv, mv;
					
					// Short-cut destination pixel before processing.
					dv = dstRawStorage[dstix];
					mv = maskRawStorage[maskix];
					
					// Calculate Fa for Composite-With-Alpha
					{
						int faDivR = ((mv >>> 16) & 0xFF);
						int faDivG = ((mv >>> 8) & 0xFF);
						int faDivB = (mv & 0xFF);
						
						// A zero mask channel becomes Integer.MAX_VALUE, which the next step turns
						// into 0 before use. Otherwise the value is 65025/m; for example, m = 128
						// gives 508, which also maps to 0.
						int faR = (faDivR == 0) ? Integer.MAX_VALUE : (((255 * 255) / faDivR));
						int faG = (faDivG == 0) ? Integer.MAX_VALUE : (((255 * 255) / faDivG));
						int faB = (faDivB == 0) ? Integer.MAX_VALUE : (((255 * 255) / faDivB));
						
						faR = (faR > 255) ? 0 : 255 - faR;
						faG = (faG > 255) ? 0 : 255 - faG;
						faB = (faB > 255) ? 0 : 255 - faB;
						
						// Composite source and destination with mask color
						dr = ((((sv >>> 16) & 0xFF) * faR + (255 * ((dv >>> 16) & 0xFF)))+(127))/255;
						if(dr > 255)
							dr = 255;
						dg = ((((sv  >>> 8) & 0xFF) * faG + (255 * ((dv  >>> 8) & 0xFF)))+(127))/255;
						if(dg > 255)
							dg = 255;
						db = ((((sv       ) & 0xFF) * faB + (255 * ((dv       ) & 0xFF)))+(127))/255;
						if(db > 255)
							db = 255;
					}
					
					// Dest mod, update previous destination.
					dstRawStorage[dstix] =  (dr << 16) | (dg <<  8) | db;
					
					dstix++;
					maskix++;
				}
			}
		}
	}
}
