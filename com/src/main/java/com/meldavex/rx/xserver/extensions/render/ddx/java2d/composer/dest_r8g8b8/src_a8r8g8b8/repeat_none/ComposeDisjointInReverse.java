/*
 * Scales each destination pixel's red, green and blue by the alpha of the matching source pixel,
 * in place, leaving the source color unused. The clip region, or the full destination extents when
 * none is given, is trimmed to the offset source rectangle and walked row by row. Results are
 * repacked without an alpha byte.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_none;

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
 * Follows the specs, computing the composite per pixel in a plain loop.
 */
public class ComposeDisjointInReverse implements IComposer {

	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int x, int y,
			int transX, int transY) {
		// These the DDX implementations.
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		// These are the buffers
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer(); 
		int[] srcRawStorage =  (int[])srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
		
		if(dstClipOnSurface==null){
			// create the region only if supplied region is null.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		if(x < 0){
			transX -= x;
			x = 0;
		}

		if(y < 0){
			transY -= y;
			y = 0;
		}
		
		// t shifts the source bounds by the source picture's surface translation before they limit
		// each box.
		Point t = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + t.x ;
		int srcY2 = srcPicture.getDrawable().getHeight() + t.y ;
		
		int sxO = transX - x;
		int syO = transY - y;
	
		for(Box box : dstClipOnSurface){
			int xStart = box.getX1();
			int yStart = box.getY1();
			int xEnd = box.getX2();
			int yEnd = box.getY2();
			
			if(xStart < x + sxO){
				xStart = x + sxO;
			}
			
			if(yStart < y + syO){
				yStart = y + syO;
			}
			
			if(xEnd > srcX2 + sxO){
				xEnd = srcX2 + sxO ;
			}
			
			if(yEnd > srcY2 + syO){
				yEnd = srcY2 + syO;
			}
			
			for(int i=yStart;i<yEnd;i++){
				// Both indices advance together along the row, so srcStride and dstStride only
				// matter at each row start.
				int srcix = (i - syO) * srcStride + (xStart - sxO);
				int dstix = i * dstStride + xStart;
				for(int j=xStart;j<xEnd;j++,srcix++,dstix++){
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					
					int divSa = 255;
					// Here divSa is the constant 255, so fb is 255 minus the alpha, and the flip
					// below turns it back into the alpha itself: alpha 64 gives fb = 64.
					int fb = 255 * (255 - (sv >>> 24)) / divSa;
					fb = fb>255 ? 0 : 255 - fb;
					
					int dstr = ((dv >>> 16) & 0xff) * fb;
					// Alpha 255 keeps each channel exactly, alpha 0 gives black, and a red of 200
					// at alpha 64 gives (12800 + 127) / 255 = 50; the product never passes 65025,
					// so no clamp is needed.
					dstr = (dstr + 127) / 255;
					
					int dstg = ((dv >>> 8) & 0xff) * fb;
					dstg = (dstg + 127) / 255;

					int dstb = (dv & 0xff) * fb;
					dstb = (dstb + 127) / 255;
					
					dstRawStorage[dstix] = (dstr << 16) | (dstg << 8) | dstb;
				}
			}
		}
	}

}
