/*
 * Copies source pixels into the destination inside the clip region. Source bits 16 to 23 go to the
 * low byte, bits 8 to 15 stay in place, and the source low byte goes to bits 16 to 23. compose
 * turns a null clip into the destination drawable extents and shifts a negative source origin onto
 * the destination. It then clamps each clip box to the source extent and walks each box row by row
 * with paired indices. The top byte of each written pixel is 0.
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

public class ComposeIn implements IComposer
{

	@Override
	public void compose(Picture srcPicture, Picture dstPicture,Region dstClipOnSurface, int srcX,int srcY, int dstX, int dstY) 
	{		
		IDDXDrawable dstDrawable = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcDrawable = srcPicture.getDrawable().getDDXDrawable();		
		ISurfaceBuffer dstBuffer = dstDrawable.getBuffer();
		int[] dst = (int[])dstBuffer.getRawStorage();
		int dstStride = dstBuffer.getStorageStride(); //32 bits number of pixels		
		
		ISurfaceBuffer srcBuffer  = srcDrawable.getBuffer();		
		int[] src = (int[])srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
		
		if(dstClipOnSurface==null)
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}				

		// Moving a negative source origin to zero shifts the destination origin by the same
		// distance. This way the first source column still lines up with the first destination
		// column of the request.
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
		int srcRightX = srcPicture.getDrawable().getWidth()+surfaceTranslationSrc.x;
		int srcBottomY = srcPicture.getDrawable().getHeight()+surfaceTranslationSrc.y;
		int dstSrcOffsetX = dstX - srcX;
		int dstSrcOffsetY = dstY - srcY;
	
		//Composite src in dst in clipRegion
		for(Box box:dstClipOnSurface)	//clip or source
		{						
			int x1 = box.getX1();
			int y1 = box.getY1();
			int x2 = box.getX2();
			int y2 = box.getY2();
			
			// These lines clamp the box to the source rectangle in destination space. A box fully
			// outside ends with x1 >= x2 or y1 >= y2 and is skipped by the loops.
			if(x1<srcX+dstSrcOffsetX) x1 = srcX+dstSrcOffsetX;	//shift to src start X
			if(y1<srcY+dstSrcOffsetY) y1 = srcY+dstSrcOffsetY;	//shift to src start Y
			if(x2>srcRightX+dstSrcOffsetX) x2 = srcRightX + dstSrcOffsetX; //shift to src end x
			if(y2>srcBottomY+dstSrcOffsetY) y2 = srcBottomY + dstSrcOffsetY; //shift to src end y		
			
			
			for(int y=y1;y<y2;y++)
			{
				int srcIndex = (y-dstSrcOffsetY)*srcStride +(x1-dstSrcOffsetX); //relative to src
				int dstIndex = y*dstStride +x1;				
				for(int x=x1;x<x2;x++)
				{
		
					// Copy src pixel, swapping red and blue order					
					int sr = (0xFF & (src[srcIndex]>>>16)); //red value
					int sg = (0xFF & (src[srcIndex]>>>8)); //green value
					int sb = (0xFF & (src[srcIndex])); //blue value					
					// For example, source 0x00102030 gives db 0x10, dg 0x20 and dr 0x30, and is
					// written as 0x00302010.
					int db = sr;
					int dg = sg;
					int dr = sb; 							
					dst[dstIndex] = dr<<16 | dg<<8 | db; //dest						
					srcIndex++;
					dstIndex++;
				}
			}

		}		
		
		
	}

}
