/*
 * Applies the reverse Out rule for an opaque source, which clears every covered destination pixel
 * to zero. compose trims each destination clip box to the source's placed area and writes zeros
 * row by row; no source pixels are read, only the source size and surface translation.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeOutReverse implements IComposer {
	public ComposeOutReverse(){}
	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    	IDDXDrawable dstDDXDrawable = dstPicture.getDrawable().getDDXDrawable();
    	
    	ISurfaceBuffer dstBuffer = dstDDXDrawable.getBuffer();
    	int[] dstData = (int[])dstBuffer.getRawStorage();
    	int dstStride = dstBuffer.getStorageStride();
   
    	// Without a clip, the whole destination drawable is cleared where the source lands.
    	if(dstClipOnSurface == null){
    		dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    	}
    	
    	// Negative source origins clamp to zero, with the destination origin shifted by the same
    	// amount.
    	if(srcX<0){
    		dstX -= srcX; srcX = 0;
    	}
    	if(srcY<0){
    		dstY -= srcY; srcY = 0;
    	}
    	
    	Point offset = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
    	int xbound= srcPicture.getDrawable().getWidth()+offset.x;
    	int ybound= srcPicture.getDrawable().getHeight()+offset.y;
    	
    	int tox = dstX-srcX, toy = dstY-srcY;
    	
    	
      	for (Box b : dstClipOnSurface) {
    		int rx1 = b.getX1();
    		int ry1 = b.getY1();
    		int rx2 = b.getX2();
    		int ry2 = b.getY2();
    		
    		// clip the box to the source area in destination coordinates
    		if(rx1<(srcX+tox)) rx1=srcX+tox;
    		if(ry1<(srcY+toy)) ry1=srcY+toy;
    		
    		// Right and bottom limits are the source size plus its surface translation, in
    		// destination space; a box left with rx1>=rx2 is skipped.
    		if(rx2>(xbound+tox)) rx2=xbound+tox;
    		if(ry2>(ybound+toy)) ry2 = ybound+toy;
    		
    		// Start index of the trimmed box in the destination array, one int per pixel, rows
    		// dstStride apart.
    		int dix, dix0 = ry1*dstStride + rx1;
    		for(int y=ry1; y<ry2; y++){
    			dix = dix0;
    			for(int x=rx1; x<rx2; x++){
    				// opaque source: the covered destination is cleared
    				dstData[dix]= 0;
    				
    				dix++;
    			}
    			dix0+=dstStride;
    		}
    	}
	}
}
