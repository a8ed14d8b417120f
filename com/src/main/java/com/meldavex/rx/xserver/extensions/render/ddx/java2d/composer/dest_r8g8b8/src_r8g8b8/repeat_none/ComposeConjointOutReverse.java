package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

/**
 * Rescales the destination's own channels within the clipped area. Source pixels are never read;
 * only the source's size and translation bound the area.
 */
public class ComposeConjointOutReverse implements IComposer {
	@Override
	public void compose(
			Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
			int srcX, int srcY, int dstX, int dstY)
	{	
		
		//Get the surface memory and stride
		IDDXDrawable dstDrawable = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer dstBuffer = dstDrawable.getBuffer();
		int[] dp = (int[])dstBuffer.getRawStorage();
		int di = dstBuffer.getStorageStride();
		
		
		// A null clip means the whole destination drawable.
		if(dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(
					dstPicture.getDrawable().getDrawableExtents());
		}
		
		//If the src is positioned to the upper left of the dst composition start by
		//adjusting the dst composition x,y. then adjust the coordinates to 0,0 
		if(srcX < 0) {
			// Shifting dst by the same amount keeps the area aligned: srcX -3, dstX 10 becomes
			// srcX 0, dstX 13.
			dstX -= srcX;
			srcX = 0;
		}
		if(srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}
		
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int maxSrcX = srcPicture.getDrawable().getWidth() + translation.x;
		int maxSrcY = srcPicture.getDrawable().getHeight() + translation.y;
		
		int convertToDstX= dstX - srcX;
		int convertToDstY= dstY - srcY;
		
		//Loop through boxes doing each one separately
		for(Box box : dstClipOnSurface) {
			
			//Get source destination coordinates
			int x1 = box.getX1();
			int y1 = box.getY1(); 
			int x2 = box.getX2();
			int y2 = box.getY2();
			
			//Clip to draw boundary
			if(x1 < srcX + convertToDstX) x1 = srcX + convertToDstX; 
			if(y1 < srcY + convertToDstY) y1 = srcY + convertToDstY;
			// A box outside the source leaves an empty range, so nothing changes.
			if(x2 > maxSrcX + convertToDstX) x2 = maxSrcX + convertToDstX;
			if(y2 > maxSrcY + convertToDstY) y2 = maxSrcY + convertToDstY;
			
			//Invariant variables
			int dv,fb;
			
			//Cycle through the area
			for(int row = y1; row < y2; row++) {
				int didx = row * di + x1;
				for(int col = x1; col < x2; col++, didx++) {
					
					//Get destination 32bit value
					dv = dp[didx];
					
					fb = 255;
					// fb becomes 255 - 255 = 0, so each channel is 127 / 255 = 0 and every covered
					// pixel is set to 0.
					fb = fb > 255 ? 0 : 255 - fb;
					
					//Extract color components
					int dr = ((dv >>> 16) & 0xFF);
					int dg = ((dv >>> 8) & 0xFF);
					int db = ((dv) & 0xFF);
					
					//Calculate the final color values
					int r = (dr*fb + 127) / 255;
					int g = (dg*fb + 127) / 255;
					int b = (db*fb + 127) / 255;
					
					//Set the dst pixel
					dp[didx] = ((r<<16) | (g<<8) | b );
					
				}					
			}
			
		}
	}
}
