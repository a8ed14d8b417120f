/*
 * Darkens each destination pixel inside the clip by the per-channel complement of a component
 * mask, reading only the destination and the mask. The mask origin sits at (dstX, dstY) on the
 * destination surface, and a null clip means the whole drawable. Each channel is scaled on its
 * own, and the packed result is written back in place.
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

public class ComposeConjointOutReverse implements IComposer {
	private final BufferedImage maskImage;
	
	public ComposeConjointOutReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
	Region dstClipOnSurface, int srcX, int srcY,
	int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		// The mask must be backed by a DataBufferInt for this cast, and its width is used as the
		// row stride.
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
				// Mask coordinates are the surface coordinates shifted back by (dstX, dstY), so
				// every clipped pixel needs a matching mask pixel.
				int maskix = (y-dstY) * maskStride + (dx1-dstX);
				
				for(int x = dx1; x < dx2; x++) {
					int dr, dg, db, dv, mv, fbDiv, fbR, fbG, fbB;
					
					// Short-cut destination pixel before processing.
					dv = dstRawStorage[dstix];
					mv = maskRawStorage[maskix];
					
					// Calculate Fb for Composite-With-Alpha destination
					fbDiv = (255);
					// Multiplying by 255 and dividing by fbDiv = 255 leaves the mask channel
					// unchanged, so fb ends as 255 - m and the clamp to 0 never triggers.
					fbR = ((255 * ((mv >>> 16) & 0xFF) / fbDiv));
					fbG = ((255 * ((mv >>>  8) & 0xFF) / fbDiv));
					fbB = ((255 * ((mv       ) & 0xFF) / fbDiv));
					
					fbR = (fbR > 255) ? 0 : 255 - fbR;
					fbG = (fbG > 255) ? 0 : 255 - fbG;
					fbB = (fbB > 255) ? 0 : 255 - fbB;
					
					// Rounded scaling: for d = 200 and m = 128, fb = 127 and (25400 + 127)/255 =
					// 100; m = 0 keeps d, and m = 255 gives 0.
					dr = ((((dv >>> 16) & 0xFF) * fbR  + (127))/255);
					dg = ((((dv  >>> 8) & 0xFF) * fbG  + (127))/255);
					db = ((((dv       ) & 0xFF) * fbB  + (127))/255);
					
					// Dest mod, update previous destination.
					dstRawStorage[dstix] =  (dr << 16) | (dg <<  8) | db;
					
					dstix++;
					maskix++;
				}
			}
		}
	}
}
