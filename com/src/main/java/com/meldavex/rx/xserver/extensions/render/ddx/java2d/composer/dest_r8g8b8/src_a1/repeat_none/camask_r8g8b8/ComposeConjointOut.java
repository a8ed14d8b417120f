/*
 * Clears to 0 each destination pixel that lies in both the clip region and the source picture's
 * rectangle mapped into destination coordinates. The setup normalizes the source origin, computes
 * the source's right and bottom edges, and cuts each clip box to that rectangle before the row
 * loops. Neither the source nor the mask value reaches the stored word.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_none.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointOut implements IComposer
{
	private final BufferedImage maskImage;

	public ComposeConjointOut(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	/**
	 * The destination storage must be an int array and the mask image int-backed, or the casts
	 * below throw; a null clip is allowed.
	 */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY){
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int dstRawStorage[] = (int[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();                
		final int maskRawStorage[] = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		
		// With no clip, the whole drawable extent is used.
		if(dstClipOnSurface==null)		
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        
		// Shifts the destination by the same amount so the source starts at 0, e.g. srcY -2 with
		// dstY 5 becomes 0 and 7.
		if(srcX<0) { dstX-=srcX; srcX = 0; }
		if(srcY<0) { dstY-=srcY; srcY = 0; }
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		// Right and bottom source edges in surface coordinates: the drawable size plus the
		// translation reported for the picture.
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
				
		// Added to a source coordinate to get the destination one: srcX 2 and dstX 12 give 10.
		final int toDestX = dstX-srcX;
		final int toDestY = dstY-srcY;		
		for(Box box : dstClipOnSurface) {			
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			//По границам верно. Проверь разнесение src vs dst. А возможно тут по боксе надлежит. 
			if(dx1 < srcX+toDestX) dx1 = srcX+toDestX;
			// With the x clamp above, this limits the box to the shifted source rectangle; if it
			// becomes empty, the loops do not run.
			if(dy1 < srcY+toDestY) dy1 = srcY+toDestY;
			if(dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
			if(dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;
				
			for(int y = dy1; y<dy2; ++y) {				
				// Row times stride plus column; the stride counts ints per row.
				int dstix = y*dstStride + dx1;
				int maskix = (y-dstY)*maskStride + (dx1-dstX);
				for(int x = dx1; x<dx2; ++x) {
					final int mv	= maskRawStorage[maskix];
					
					// Stores 0 in all four bytes, whatever the mask or destination held.
					dstRawStorage[dstix] = 0;

					++dstix;	++maskix;
				}
			}
		}
	}
}
