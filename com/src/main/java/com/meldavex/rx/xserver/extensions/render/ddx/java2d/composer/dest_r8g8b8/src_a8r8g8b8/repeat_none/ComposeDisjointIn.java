/*
 * Writes the source color into a red-green-blue destination int array wherever the source alpha is
 * nonzero, and black where it is zero, without reading the destination pixels. Clip boxes are
 * trimmed to the offset source rectangle and walked row by row, and each result is packed with a
 * zero top byte.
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
public class ComposeDisjointIn implements IComposer {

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
	
		// As with x, a negative y is moved into transY, so syO stays the same and the first source
		// row read is row 0.
		if(y < 0){
			transY -= y;
			y = 0;
		}
		
		Point t = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + t.x ;
		int srcY2 = srcPicture.getDrawable().getHeight() + t.y ;
		
		int sxO = transX - x;
		int syO = transY - y;
	
		// Each box's start is raised to the destination offset and its end lowered to the source
		// extent shifted by sxO and syO; a box left empty runs no rows.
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
				int srcix = (i - syO) * srcStride + (xStart - sxO);
				int dstix = i * dstStride + xStart;
				for(int j=xStart;j<xEnd;j++,srcix++,dstix++){
					int sv = srcRawStorage[srcix];
					int divSa = 255 * (sv >>> 24);
					// fa is 255 for any nonzero alpha, since 0 / divSa is 0, and 0 for zero alpha
					// via MAX_VALUE.
					int fa = divSa == 0 ? Integer.MAX_VALUE : 255 * 0 / divSa;
					fa = fa>255 ? 0 : 255 - fa;
					
					int dstr = ((sv >>> 16) & 0xff) * fa;
					// With fa = 255, (c * 255 + 127) / 255 is exactly c, so the channel is copied;
					// the largest result is 255, so no clamp is needed.
					dstr = (dstr + 127) / 255;
					
					int dstg = ((sv >>> 8) & 0xff) * fa;
					dstg = (dstg + 127) / 255;
					
					int dstb = ((sv) & 0xff) * fa;
					dstb = (dstb + 127) / 255;
					dstRawStorage[dstix] = (dstr << 16) | (dstg << 8) | dstb;
				}
			}
		}	
	}

}
