/*
 * Blends an opaque source into the destination's int pixel array with the In rule: each covered
 * pixel keeps its alpha and takes the source colour scaled by that alpha. compose trims every
 * destination clip box to where the source lands and walks the box row by row, mapping destination
 * indexes to source ones through one translation.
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

public class ComposeIn implements IComposer {
	public ComposeIn(){}
	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    	IDDXDrawable dstDDXDrawable = dstPicture.getDrawable().getDDXDrawable();
    	IDDXDrawable srcDDXDrawable = srcPicture.getDrawable().getDDXDrawable();
    	
    	ISurfaceBuffer dstBuffer = dstDDXDrawable.getBuffer();
    	int[] dstData = (int[])dstBuffer.getRawStorage();
    	int dstStride = dstBuffer.getStorageStride();
    	
    	ISurfaceBuffer srcBuffer = srcDDXDrawable.getBuffer();
    	int[] srcData = (int[])srcBuffer.getRawStorage();
    	int srcStride = srcBuffer.getStorageStride();
    
    	// Without a clip, the whole destination drawable is composed.
    	if(dstClipOnSurface == null){
    		dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    	}
    	
    	// A negative source origin is moved to zero and the destination origin shifted to match:
    	// srcX=-3, dstX=10 becomes srcX=0, dstX=13.
    	if(srcX<0){
    		dstX -= srcX; srcX = 0;
    	}
    	if(srcY<0){
    		dstY -= srcY; srcY = 0;
    	}
    	
    	Point offset = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
    	int xbound= srcPicture.getDrawable().getWidth()+offset.x;
    	int ybound= srcPicture.getDrawable().getHeight()+offset.y;
    	
    	// Adding tox and toy turns a source coordinate into a destination one.
    	int tox = dstX-srcX, toy = dstY-srcY;

      	for (Box b : dstClipOnSurface) {
    		int rx1 = b.getX1();
    		int ry1 = b.getY1();
    		int rx2 = b.getX2();
    		int ry2 = b.getY2();
    		
    		// clip the box to the source area in destination coordinates
    		if(rx1<(srcX+tox)) rx1=srcX+tox;
    		if(ry1<(srcY+toy)) ry1=srcY+toy;
    		
    		// The far limits are the source size plus its surface translation; a box left with
    		// rx1>=rx2 draws nothing.
    		if(rx2>(xbound+tox)) rx2=xbound+tox;
    		if(ry2>(ybound+toy)) ry2 = ybound+toy;
    		
    		int six, six0;
    		int dix, dix0 = ry1*dstStride + rx1;
    		for(int y=ry1; y<ry2; y++){
    			six0 = (y-toy)*srcStride+(rx1-tox);
    			dix = dix0;
    			six = six0;
    			for(int x=rx1; x<rx2; x++){
    				int srcPixel = srcData[six];
    				int dstPixel = dstData[dix];
    				
    				// source colour scaled by destination alpha, rounded
    				int fa = dstPixel>>>24, da=fa;
    				// Destination alpha 128 and source red 200 give (25600+127)/255 = 100.
    				int dr = ((((srcPixel>>>16) & 0xff)*fa)+127)/255;
    				int dg = ((((srcPixel>>>8) & 0xff)*fa)+127)/255;
    				int db = ((((srcPixel) & 0xff)*fa)+127)/255;
    				
    				dstData[dix]= da<<24|dr<<16|dg<<8|db;
    				
    				dix++;
    				six++;
    			}
    			dix0+=dstStride;
    		}
    	}
	}
}
