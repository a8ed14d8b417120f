/*
 * Fills with zero the part of the destination surface where the clip region and the source extent
 * overlap, as the disjoint out-reverse result for two opaque pictures. compose first turns a null
 * clip into the destination drawable extents and moves a negative source origin onto the
 * destination origin. It then walks each clip box row by row over the destination int array. The
 * source picture supplies only its size and surface translation, and its pixels are never loaded.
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

/**
 * R = D * Fb; both pictures are opaque, so Fb is 0.
 */
public class ComposeDisjointOutReverse implements IComposer {

	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX,
			int dstY) {		
		IDDXDrawable dstDrawable = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer dstBuffer = dstDrawable.getBuffer();
		int[] dst = (int[])dstBuffer.getRawStorage();
		int dstStride = dstBuffer.getStorageStride(); //32 bits number of pixels		
		
		if(dstClipOnSurface==null)
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}				

		// A negative source origin is moved to zero and the destination origin moves by the same
		// amount, so srcX -3 with dstX 10 becomes srcX 0 and dstX 13.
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
	
		//Compose dst in clipRegion
		for(Box box:dstClipOnSurface)	//clip or source
		{						
			int x1 = box.getX1();
			int y1 = box.getY1();
			int x2 = box.getX2();
			int y2 = box.getY2();
			
			// Clamping to the source rectangle in destination space keeps only the pixels that
			// have a source pixel. A box outside that rectangle ends with x1 >= x2 or y1 >= y2, so
			// the loops do nothing.
			if(x1<srcX+dstSrcOffsetX) x1 = srcX+dstSrcOffsetX;	//shift to src start X
			if(y1<srcY+dstSrcOffsetY) y1 = srcY+dstSrcOffsetY;	//shift to src start Y
			if(x2>srcRightX+dstSrcOffsetX) x2 = srcRightX + dstSrcOffsetX; //shift to src end x
			if(y2>srcBottomY+dstSrcOffsetY) y2 = srcBottomY + dstSrcOffsetY; //shift to src end y		
			
			
			for(int y=y1;y<y2;y++)
			{
				int dstIndex = y*dstStride +x1;				
				for(int x=x1;x<x2;x++)
				{
		
					// Compose
					int result = dst[dstIndex];
					int ad = 255;
					int as = 255;
					// Both alphas are fixed at 255, so Fb is 0 and every channel is (0*c+127)/255
					// = 0. Bits 24 to 31 are dropped too, so each pixel becomes 0.
					int Fb = Math.max(ad - as, 0);  
					if(Fb > 255) Fb = 255; 	
					int db = (Fb * (0xFF & (result >>>0)) + 127) / 255; //red value
					int dg = (Fb * (0xFF & (result >>>8)) + 127) / 255; //green value
					int dr = (Fb * (0xFF & (result >>>16 )) + 127) / 255; //blue value					
					dst[dstIndex] = dr<<16 | dg<<8 | db; //dest						
					dstIndex++;
				}
			}

		}		
		
		
	}

	
}
