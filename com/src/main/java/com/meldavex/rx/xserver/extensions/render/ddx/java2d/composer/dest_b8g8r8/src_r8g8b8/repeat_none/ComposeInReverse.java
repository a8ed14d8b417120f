/*
 * Clears bits 24 to 31 of each destination pixel where the clip region overlaps the source extent,
 * and leaves the other 24 bits as they were. compose turns a null clip into the destination
 * drawable extents and shifts a negative source origin onto the destination. It then clamps each
 * clip box to the source rectangle. The source supplies only its size and surface translation.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_none;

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

	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable dstDrawable = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer dstBuffer = dstDrawable.getBuffer();
		int[] dst = (int[])dstBuffer.getRawStorage();
		int dstStride = dstBuffer.getStorageStride(); //32 bits number of pixels		
		
		if(dstClipOnSurface==null)
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}				

		if(srcX<0)
		{
			dstX-= srcX;
			srcX = 0;			
		}
		if(srcY<0)
		{
			dstY-= srcY;
			srcY=0;
		}
		Point surfaceTranslationSrc = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		// The right and bottom source edges include the source surface translation, and the clamp
		// below adds the destination offset to them.
		int srcRightX = srcPicture.getDrawable().getWidth()+surfaceTranslationSrc.x;
		int srcBottomY = srcPicture.getDrawable().getHeight()+surfaceTranslationSrc.y;
		int dstSrcOffsetX = dstX - srcX;
		int dstSrcOffsetY = dstY - srcY;
			
		//Compose dst in clipRegion
		for(Box box:dstClipOnSurface)	//clip or source
		{						
			int x1 = box.getX1();
			int y1 = box.getY1();
			int x2 = box.getX2();
			int y2 = box.getY2();
			
			// A box outside the source rectangle collapses to x1 >= x2 or y1 >= y2 and writes
			// nothing.
			if(x1<srcX+dstSrcOffsetX) x1 = srcX+dstSrcOffsetX;	//shift to src start X
			if(y1<srcY+dstSrcOffsetY) y1 = srcY+dstSrcOffsetY;	//shift to src start Y
			if(x2>srcRightX+dstSrcOffsetX) x2 = srcRightX + dstSrcOffsetX; //shift to src end x
			if(y2>srcBottomY+dstSrcOffsetY) y2 = srcBottomY + dstSrcOffsetY; //shift to src end y							
			
			for(int y=y1;y<y2;y++)
			{
				int dstIndex = y*dstStride +x1;				
				for(int x=x1;x<x2;x++)
				{
		
					// Opaque src keeps dst color, alpha bits are dropped					
					int db = (0xFF& dst[dstIndex]); //red value
					int dg = (0xFF& dst[dstIndex]>>>8); //green value
					int dr = (0xFF& dst[dstIndex]>>>16); //blue value					
					dst[dstIndex] = dr<<16 | dg<<8 | db; //dest											
					dstIndex++;
				}
			}

		}		
		
		
		
	}

}
