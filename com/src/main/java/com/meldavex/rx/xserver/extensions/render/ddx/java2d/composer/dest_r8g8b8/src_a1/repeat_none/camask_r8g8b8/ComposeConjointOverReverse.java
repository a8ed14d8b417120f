/*
 * Rewrites each destination pixel inside the clip region and the mapped source rectangle with its
 * own red, green and blue bytes repacked, so the top byte becomes 0. The source picture supplies
 * only the bounds, and the setup matches the other composers: a default clip, origin
 * normalization, and per-box clamping before the row loops.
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

public class ComposeConjointOverReverse implements IComposer
{
	/**
	 * Packed RGB mask, indexed with the image width as row step and origin at (dstX, dstY).
	 */
	private final BufferedImage maskImage;

	public ComposeConjointOverReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	/**
	 * The destination storage must be an int array and the mask image int-backed, or the casts
	 * below throw.
	 */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY){
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int dstRawStorage[] = (int[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();                
		final int maskRawStorage[] = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		 
		// A null clip falls back to the drawable extents.
		if(dstClipOnSurface==null)		
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        
		// A negative source origin moves the destination by the same amount, e.g. srcX -4 with
		// dstX 6 becomes 0 and 10.
		if(srcX<0) { dstX-=srcX; srcX = 0; }
		if(srcY<0) { dstY-=srcY; srcY = 0; }
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		// Source right and bottom edges: the drawable size plus the surface translation.
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
				
		// Adding these to source coordinates gives destination coordinates; the clamps below use
		// them.
		final int toDestX = dstX-srcX;
		final int toDestY = dstY-srcY;		
		for(Box box : dstClipOnSurface) {			
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			//По границам верно. Проверь разнесение src vs dst. А возможно тут по боксе надлежит. 
			if(dx1 < srcX+toDestX) dx1 = srcX+toDestX;
			// With the x clamp above, this cuts the box to the shifted source rectangle; an empty
			// box skips the loops.
			if(dy1 < srcY+toDestY) dy1 = srcY+toDestY;
			if(dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
			if(dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;

			for(int y = dy1; y<dy2; ++y) {				
				// Row start in the destination, with the stride counted in ints.
				int dstix = y*dstStride + dx1;
				int maskix = (y-dstY)*maskStride + (dx1-dstX);
				for(int x = dx1; x<dx2; ++x) {
					final int dv	= dstRawStorage[dstix];
					final int mv	= maskRawStorage[maskix];
					
					final int faDivR = (mv>>>16)&0xFF;
					final int faDivG = (mv>>>8)&0xFF;
					final int faDivB = (mv)&0xFF;

					int faR = (faDivR == 0)? Integer.MAX_VALUE : (255*255)/faDivR;
					int faG = (faDivG == 0)? Integer.MAX_VALUE : (255*255)/faDivG;
					int faB = (faDivB == 0)? Integer.MAX_VALUE : (255*255)/faDivB;

					faR = (faR>255)? 0 : 255 - faR;
					faG = (faG>255)? 0 : 255 - faG;
					faB = (faB>255)? 0 : 255 - faB;

					// These are the destination's own channels, so the stored word is dv with its
					// top byte cleared: 0xFF102030 becomes 0x00102030.
					final int dr	= ((dv>>>16)&0xFF);
					final int dg	= ((dv>>>8)&0xFF);
					final int db	= (((dv)&0xFF));
					dstRawStorage[dstix] = (dr<<16)|(dg<<8)|(db);

					// Both indices advance one pixel along the row.
					++dstix;	++maskix;
				}
			}
		}
	}
}
