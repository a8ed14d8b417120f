/*
 * Blends an opaque source into the destination's int pixel array with the Out rule: each covered
 * pixel takes the source colour scaled by the inverse of the destination alpha, and that inverse
 * becomes its new alpha. compose trims every destination clip box to where the source lands and
 * walks it row by row through one source-to-destination translation.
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

public class ComposeOut implements IComposer {
	public ComposeOut(){}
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
    		
    		// Right and bottom limits are the source size plus its surface translation, in
    		// destination space; a box left with rx1>=rx2 is skipped.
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
    				
    				// source colour scaled by inverse destination alpha, rounded
    				int fa = 255-(dstPixel>>>24);
    				int da = fa;
    				// Destination alpha 255 gives fa 0, a fully transparent black pixel; alpha 0
    				// gives fa 255, and (c*255+127)/255 returns c, so the source colour is copied
    				// opaque.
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
