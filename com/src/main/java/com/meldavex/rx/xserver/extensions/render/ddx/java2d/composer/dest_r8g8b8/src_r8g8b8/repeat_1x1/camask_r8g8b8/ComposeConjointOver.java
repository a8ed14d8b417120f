/*
 * Blends a solid source color over each destination pixel inside the clip, using each mask channel
 * as the weight for the source and its complement as the weight for the old destination. Only the
 * first pixel of the source buffer is read. The mask origin sits at (dstX, dstY) on the
 * destination surface, and a null clip stands for the whole drawable. Results are packed back into
 * the destination in place as 0xRRGGBB with a zero top byte.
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

public class ComposeConjointOver implements IComposer {
	private final BufferedImage maskImage;
	
	public ComposeConjointOver(BufferedImage maskImage) {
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
		
		// This cast needs an int-backed mask, and the mask's width is taken as its row stride.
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
				// The mask index tracks the destination: a box row at (x = 10, y = 5) with dstX =
				// 4 and dstY = 2 reads mask row 3, column 6.
				int maskix = (y-dstY) * maskStride + (dx1-dstX);
				
				for(int x = dx1; x < dx2; x++) {
					int dr, dg, db, dv, mv, fbDiv, fbR, fbG, fbB;
					
					// Short-cut destination pixel before processing.
					dv = dstRawStorage[dstix];
					mv = maskRawStorage[maskix];
					
					// Calculate Fb for Composite-With-Alpha destination
					fbDiv = (255);
					// Multiplying by 255 and dividing by fbDiv = 255 gives back the mask channel
					// exactly, so after the next step fb is 255 - m.
					fbR = ((255 * ((mv >>> 16) & 0xFF) / fbDiv));
					fbG = ((255 * ((mv >>>  8) & 0xFF) / fbDiv));
					fbB = ((255 * ((mv       ) & 0xFF) / fbDiv));
					
					// Perform normal SrcOver.
					fbR = (fbR > 255) ? 0 : 255 - fbR;
					fbG = (fbG > 255) ? 0 : 255 - fbG;
					fbB = (fbB > 255) ? 0 : 255 - fbB;
					
					// The source enters weighted by the mask, so the sum stays within 255 and the
					// clamp only guards. For example, s = 100, d = 200, m = 0 give (0 + 51000 +
					// 127)/255 = 200.
					dr = (((((mv >>> 16) & 0xFF) * ((sv >>> 16) & 0xFF) + ((dv >>> 16) & 0xFF) * fbR  )+(127))/255);
					// With m = 255 the source wins: s = 100 and d = 200 give (25500 + 0 + 127)/255
					// = 100.
					if(dr > 255)
						dr = 255;
					dg = (((((mv  >>> 8) & 0xFF) * ((sv  >>> 8) & 0xFF) + ((dv  >>>  8) & 0xFF) * fbG  )+(127))/255);
					if(dg > 255)
						dg = 255;
					db = (((((mv       ) & 0xFF) * ((sv       ) & 0xFF) + ((dv       ) & 0xFF) * fbB  )+(127))/255);
					if(db > 255)
						db = 255;
					
					// Dest mod, update previous destination.
					dstRawStorage[dstix] =  (dr << 16) | (dg <<  8) | db;
					
					dstix++;
					maskix++;
				}
			}
		}
	}
}
