/*
 * Applies the reverse In rule for an opaque source, which leaves every covered destination pixel
 * holding its own value. compose still walks each destination clip box trimmed to the source's
 * placed area, but reads only the destination array; the source picture is used only for its size
 * and surface translation.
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

public class ComposeInReverse implements IComposer {
	public ComposeInReverse(){}
	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    	IDDXDrawable dstDDXDrawable = dstPicture.getDrawable().getDDXDrawable();
    	
    	ISurfaceBuffer dstBuffer = dstDDXDrawable.getBuffer();
    	int[] dstData = (int[])dstBuffer.getRawStorage();
    	int dstStride = dstBuffer.getStorageStride();
   
    	// Without a clip, the whole destination drawable is visited.
    	if(dstClipOnSurface == null){
    		dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    	}
    	
    	// Negative source origins clamp to zero, shifting the destination origin the same amount,
    	// which shrinks the visited area.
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
    		
    		// Source size plus surface translation, moved by tox and toy, bounds the box on the
    		// right and bottom.
    		if(rx2>(xbound+tox)) rx2=xbound+tox;
    		if(ry2>(ybound+toy)) ry2 = ybound+toy;
    		
    		int dix, dix0 = ry1*dstStride + rx1;
    		for(int y=ry1; y<ry2; y++){
    			dix = dix0;
    			for(int x=rx1; x<rx2; x++){
    				int dstPixel = dstData[dix];
    				
    				// opaque source: the destination keeps its own value
    				int da = dstPixel>>>24;
    				int dr = (dstPixel>>>16) & 0xff;
    				int dg = (dstPixel>>>8) & 0xff;
    				int db = (dstPixel) & 0xff;
    				
    				
    				// The pixel is rebuilt from its own four channels, so the stored value comes
    				// back unchanged.
    				dstData[dix]= da<<24|dr<<16|dg<<8|db;
    				
    				dix++;
    			}
    			dix0+=dstStride;
    		}
    	}
	}
}
