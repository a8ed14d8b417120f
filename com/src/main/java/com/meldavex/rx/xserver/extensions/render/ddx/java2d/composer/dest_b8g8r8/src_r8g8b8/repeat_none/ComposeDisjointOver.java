/*
 * Copies source pixels into the destination inside the clip region, as the disjoint over result
 * for opaque pictures. Source bits 16 to 23 move into the low byte and the source low byte moves
 * into bits 16 to 23. compose turns a null clip into the destination drawable extents and shifts a
 * negative source origin onto the destination. It then clamps each clip box to the source extent
 * and walks the box row by row, keeping a source index and a destination index in step.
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
 * R = S + D * Fb
 * with opaque pictures Fb is 0: (S*255 +D*Fb)/255
 */
public class ComposeDisjointOver implements IComposer {

	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX,
			int dstY) {		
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
		// These offsets map a source coordinate to a destination coordinate. With srcX 0 and dstX
		// 13, destination column x reads source column x - 13.
		int dstSrcOffsetX = dstX - srcX;
		int dstSrcOffsetY = dstY - srcY;
	
		//Composite src over dst in clipRegion
		for(Box box:dstClipOnSurface)	//clip or source
		{						
			int x1 = box.getX1();
			int y1 = box.getY1();
			int x2 = box.getX2();
			int y2 = box.getY2();
			
			if(x1<srcX+dstSrcOffsetX) x1 = srcX+dstSrcOffsetX;	//shift to src start X
			if(y1<srcY+dstSrcOffsetY) y1 = srcY+dstSrcOffsetY;	//shift to src start Y
			if(x2>srcRightX+dstSrcOffsetX) x2 = srcRightX + dstSrcOffsetX; //shift to src end x
			if(y2>srcBottomY+dstSrcOffsetY) y2 = srcBottomY + dstSrcOffsetY; //shift to src end y		
			
			
			for(int y=y1;y<y2;y++)
			{
				// Both indices are set once per row and then advance by one per pixel, because
				// stride counts 32-bit pixels and the two surfaces can have different strides.
				int srcIndex = (y-dstSrcOffsetY)*srcStride +(x1-dstSrcOffsetX); //relative to src
				int dstIndex = y*dstStride +x1;				
				for(int x=x1;x<x2;x++)
				{
		
					// Compose
					int result = src[srcIndex];
					int sr = (0xFF & (result >>>16)); //red value
					int sg = (0xFF & (result >>>8)); //green value
					int sb = (0xFF & (result >>>0)); //blue value
					result = dst[dstIndex];
					// With Fb at 0, each channel is (255*s+127)/255, which equals s: for s = 200,
					// 51127/255 = 200. The largest value is (255*255+127)/255 = 255, so the clamps
					// to 255 never change anything.
					int Fb = 0;
					if(Fb > 255) Fb = 255;
					int db = (255 * sr + (0xFF & (result >>>0)) * Fb + 127) / 255; //red value
					if(db>255)db=255;
					int dg = (255 * sg + (0xFF & (result >>>8)) * Fb + 127) / 255; //green value
					if(dg>255)dg=255;
					int dr = (255 * sb + (0xFF & (result >>>16)) * Fb + 127) / 255; //blue value		
					if(dr>255)dr=255;
					// Bits 24 to 31 of the written pixel are always 0.
					dst[dstIndex] = dr<<16 | dg<<8 | db; //dest	
					
					srcIndex++;
					dstIndex++;
				}
			}

		}		
		
		
	}
	
}
