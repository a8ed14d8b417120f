/*
 * Writes zero to every destination pixel covered by the clip, top byte included, walking the
 * clip's boxes row by row through the destination's int storage. The mask, held from construction,
 * is read at the position matching each pixel, with its origin placed at dstX, dstY on the
 * surface.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/*
 * Disjoint Out: the destination is opaque, so every pixel inside the
 * clip ends up black.
 */
public class ComposeDisjointOut implements IComposer 
{
	private final BufferedImage maskImage;
	
	/* ****************************************************************** */
	
	public ComposeDisjointOut(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}
	
	/* ****************************************************************** */
	
	@Override
	public void compose(
	Picture srcPicture, 
	Picture dstPicture, 
	Region dstClipOnSurface,
	int srcX, int srcY, 
	int dstX, int dstY
	)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
	    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
	    int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
	    int dstStride = surfaceBuffer.getStorageStride();
	    
	    // The cast requires the mask to be backed by a DataBufferInt, and its width is used as row
	    // stride.
	    int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
	    int maskStride = maskImage.getWidth();
	    
	    // Without a clip the drawable's whole extent is cleared.
	    if (dstClipOnSurface == null) dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
	    
	    for(Box box : dstClipOnSurface)
	    {
	    	int dx1 = box.getX1();
	    	int dy1 = box.getY1();
	    	int dx2 = box.getX2();
	    	int dy2 = box.getY2();
	    	
	    	for(int y = dy1; y < dy2; y++)
	    	{
	    		// The row start is y times the storage stride plus the box's left edge; the box's
	    		// right and bottom edges are exclusive.
	    		int dstix = (y * dstStride) + dx1;
	    		int maskix = (y - dstY) * maskStride + (dx1 - dstX);
	    		
	    		for(int x = dx1; x < dx2; x++)
	    		{
	    			int sr, sg, sb;
	    			int mv;
	    			
	    			/* fetch mask */
	    			mv = maskRawStorage[maskix];
        		    
	    	    	sr = 0;
	    			sg = 0;
	    			sb = 0;
        		    
	    			/* store */
	    			dstRawStorage[dstix] = (sb << 16) | (sg << 8) | sr;
        		    
	    			// Both indexes step one pixel so they stay on the same surface position.
	    			dstix++;
	    			maskix++;
	    		}
	    	}
	    }
	}

}
