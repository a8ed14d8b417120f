/*
 * Multiplies each destination channel by a source channel inside the clip region, giving the
 * per-component in result. compose turns a null clip into the destination drawable extents and
 * shifts a negative source origin onto the destination. It clamps each clip box to the source
 * extent, then steps the source and destination indices together along each row. Source bits 16 to
 * 23 scale the destination low byte, bits 8 to 15 scale bits 8 to 15, and the source low byte
 * scales destination bits 16 to 23.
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

/*
 * R0=S0*D0/255
 * R1=S1*D1/255
 * R2=S2*D2/255
 */
public class ComposeInForCA implements IComposer {

	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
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
		// These offsets take source coordinates to destination coordinates. Both the box clamps
		// below and the per-row source index depend on them.
		int dstSrcOffsetX = dstX - srcX;
		int dstSrcOffsetY = dstY - srcY;
	
		//Composite src in dst in clipRegion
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
				// The indices are set per row, because the source and destination strides can
				// differ.
				int srcIndex = (y-dstSrcOffsetY)*srcStride +(x1-dstSrcOffsetX); //relative to src
				int dstIndex = y*dstStride +x1;				
				for(int x=x1;x<x2;x++)
				{
		
					// Compose per component					
					int sr = (0xFF & (src[srcIndex]>>>16)); //red value
					int sg = (0xFF & (src[srcIndex]>>>8)); //green value
					int sb = (0xFF & (src[srcIndex])); //blue value	
					int result = dst[dstIndex];
					// Adding 127 before dividing by 255 rounds to the nearest value: s 128 with d
					// 255 gives 32767/255 = 128. A zero on either side gives 0, so results stay in
					// 0 to 255.
					int db = (sr*(0xFF & result) +127)/255;
					int dg = (sg*(0xFF & (result>>>8))+127)/255;
					int dr = (sb*(0xFF & (result>>>16))+127)/255;					
					// The top byte of the written pixel is 0.
					dst[dstIndex] = dr<<16 | dg<<8 | db; //dest				
					srcIndex++;
					dstIndex++;
				}
			}

		}		
		
		
		
	}

}
