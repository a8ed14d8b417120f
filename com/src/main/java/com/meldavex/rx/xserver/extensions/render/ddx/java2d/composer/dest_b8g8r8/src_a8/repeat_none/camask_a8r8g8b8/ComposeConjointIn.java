/*
 * Sets every destination pixel to 0 where the clip region overlaps the source's rectangle placed
 * at (dstX, dstY). compose falls back to the drawable's extent when the clip is null and moves a
 * negative source origin to 0, shifting the destination origin to match. It then clamps each clip
 * box to the source's width and height, which are offset by the surface translation. The loop
 * steps a mask index alongside the destination index, but only the destination array is written.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_none.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.IRegionFactory;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Holds the mask image as its sole state. The value written to each pixel does not depend on the
 * source or mask contents.
 */
public class ComposeConjointIn implements IComposer {
	
	private final BufferedImage maskImage;

	public ComposeConjointIn(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	public void compose(final Picture srcPicture,final Picture dstPicture, Region dstClipOnSurface,
			
			int srcX, int srcY,
			 
			int dstX,	int dstY){
		
		//destInfo
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();			
		final int dstRawStorage[] = (int[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();		
	
		
		final int[] maskRawStorage = ((DataBufferInt) this.maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();		
		
		// A null clip covers the whole destination drawable.
		if(dstClipOnSurface == null){
			final IRegionFactory fact = RegionFactory.getInstance();
			dstClipOnSurface =	fact.createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		// Keeping source origins at 0 or above moves the destination origin by the same amount.
		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}				
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}
		
		final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		
		final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		
		final int toDestX = dstX - srcX;
		final int toDestY = dstY - srcY;
		for(final Box box : dstClipOnSurface){						
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
			// Clamp the box to the source's rectangle in destination space; an empty result writes
			// nothing.
			if (dx1 < srcX + toDestX) {
				dx1 = srcX + toDestX;
			}
			if (dy1 < srcY + toDestY) {
				dy1 = srcY + toDestY;
			}
			if (dx2 > srcX2 + toDestX) {
				dx2 = srcX2 + toDestX;
			}
			if (dy2 > srcY2 + toDestY) {
				dy2 = srcY2 + toDestY;
			}
			
			
			
			for(int y=dy1;y<dy2;y++){
				int dstix = (y *dstStride) +dx1;				
				int maskix = ((y-dstY) * maskStride)+(dx1 - dstX);								
				for(int x=dx1;x<dx2;x++){
					
					final int mv = maskRawStorage[maskix];
									
					// The whole int becomes 0, so every channel, including the top byte, is
					// cleared.
					dstRawStorage[dstix] = 0;							
					dstix++;
					maskix++;
				}	
			}				
				
			
		}
	} // compose
	
}
