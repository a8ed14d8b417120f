/*
 * Writes zero to every destination int that lies in both the clip region and the source rectangle
 * placed at the destination origin. The source supplies only its size, surface translation and
 * origin offset. Each clipped box is filled row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_none.camask_b8g8r8;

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

public class ComposeDisjointIn implements IComposer {

	private final BufferedImage maskImage;
	
	public ComposeDisjointIn(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
			int dstY) {
		IDDXDrawable surfaceOwner=dstPicture.getDrawable().getDDXDrawable();
		
	    ISurfaceBuffer surfaceBuffer=surfaceOwner.getBuffer();
	    int[] dstRawStorage=(int[])surfaceBuffer.getRawStorage();
	    int dstStride=surfaceBuffer.getStorageStride();
	    
	    int[] maskRawStorage=((DataBufferInt)this.maskImage.getData().getDataBuffer()).getData();
	    int maskStride=this.maskImage.getWidth();
		
	    // A null clip is replaced by a region covering the drawable's extents.
	    if(dstClipOnSurface==null) {
	    	dstClipOnSurface=RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
	    }
	    // A negative source x is folded into the destination: srcX=-4, dstX=0 becomes srcX=0,
	    // dstX=4, so the first four columns are left untouched.
	    if(srcX<0) {
	    	dstX -= srcX; srcX = 0;
	    }
	    if(srcY<0) {
	    	dstY -= srcY; srcY = 0;
	    }
	    Point translation=PictureComposeJ2D.getSurfaceTranslation(srcPicture);
	    // Far edges of the source include the surface translation.
	    int srcX2=srcPicture.getDrawable().getWidth()+translation.x;
	    int srcY2=srcPicture.getDrawable().getHeight()+translation.y;
	    
	    int toDestX=dstX-srcX;
	    int toDestY=dstY-srcY;
	    
	    // Each box is cut to [dstX, dstX + srcX2 - srcX) horizontally and the matching span
	    // vertically; an empty result skips the box.
	    for(Box box : dstClipOnSurface) {
	    	int dx1=box.getX1();
	    	int dy1=box.getY1();
	    	int dx2=box.getX2();
	    	int dy2=box.getY2();
	    	
	    	// Restrict the box to the source area mapped into destination space
	    	if(dx1<(srcX+toDestX)) {
	    		dx1=srcX+toDestX;
	    	}
	    	if(dy1<(srcY+toDestY)) {
	    		dy1=srcY+toDestY;
	    	}
	    	if(dx2>(srcX2+toDestX)) {
	    		dx2=srcX2+toDestX;
	    	}
	    	if(dy2>(srcY2+toDestY)) {
	    		dy2=srcY2+toDestY;
	    	}
	    	for(int y=dy1; y<dy2; y++) {
	    		// Destination index in ints; the stride is the surface's row length.
	    		int dstix=y*dstStride+dx1;
	    		int maskix=(y-dstY)*maskStride + (dx1-dstX);
	    		for(int x=dx1; x<dx2; x++) {
	    			int mv=maskRawStorage[maskix];
	    		    
	    		    // Every covered pixel becomes zero
	    		    dstRawStorage[dstix] = 0;
	
	    		    dstix++;
	    		    maskix++;
	    		}
	    	}
	    }
	}

}
