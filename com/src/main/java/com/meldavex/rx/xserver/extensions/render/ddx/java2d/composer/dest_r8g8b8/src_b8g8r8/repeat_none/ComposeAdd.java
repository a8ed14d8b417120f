/*
 * Adds source pixels onto destination pixels with each channel saturating at 255, over the
 * destination region. compose reads both int pixel buffers and defaults the region to the
 * destination extents. It clips each region box to the area the source covers in destination space
 * and blends row by row. The source's low and high colour bytes are swapped into the destination's
 * high and low bytes.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeAdd implements IComposer 
{
	@Override
	public void compose(final Picture src, final Picture dest, Region dstRegionReduced, final int x, final int y, final int dstX, final int dstY)
	{
		final IDDXDrawable destDrawable=dest.getDrawable().getDDXDrawable();
		final IDDXDrawable srcDrawable=src.getDrawable().getDDXDrawable();
		
		final ISurfaceBuffer destSurfaceBuffer=destDrawable.getBuffer();
		final int[] destRawStorage=(int[])destSurfaceBuffer.getRawStorage();
		final int destStride=destSurfaceBuffer.getStorageStride();
		
		final ISurfaceBuffer srcSurfaceBuffer=srcDrawable.getBuffer();
		final int[] srcRawStorage=(int[])srcSurfaceBuffer.getRawStorage();
		final int srcStride=srcSurfaceBuffer.getStorageStride();
		
		if (dstRegionReduced==null)
		{
			dstRegionReduced=RegionFactory.getInstance().createRegion(dest.getDrawable().getDrawableExtents());
		}
		
		int xsrc=x;
		int dstXReduced=dstX;
		int ysrc=y;
		int dstYReduced=dstY;
		
		// A negative source origin moves the destination start forward by the same amount, so
		// toDestX is unchanged but the clip below starts at source column 0: x=-3, dstX=10 gives
		// xsrc=0, dstXReduced=13, toDestX=13.
		if (xsrc<0)
		{
			dstXReduced-=xsrc;
			xsrc=0;
		}
		if (ysrc<0)
		{
			dstYReduced-=ysrc;
			ysrc=0;
		}
		
		final Point translation=PictureComposeJ2D.getSurfaceTranslation(src);

		final int sourceWidth=src.getDrawable().getWidth()+translation.x;
		final int sourceHeight=src.getDrawable().getHeight()+translation.y;
		
		// Adding toDest to a source coordinate gives its destination coordinate; subtracting it
		// gives the source position used for srcix below.
		final int toDestX=dstXReduced-xsrc;
		final int toDestY=dstYReduced-ysrc;
		
		for (final Box box : dstRegionReduced)
		{
			int dstBoxX1=box.getX1();
			int dstBoxY1=box.getY1();
			int dstBoxX2=box.getX2();
			int dstBoxY2=box.getY2();

			if (dstBoxX1<xsrc+toDestX)
			{
				dstBoxX1=xsrc+toDestX;
			}
			
			if (dstBoxY1<ysrc+toDestY)
			{
				dstBoxY1=ysrc+toDestY;
			}
			
			if (dstBoxX2>sourceWidth+toDestX)
			{
				dstBoxX2=sourceWidth+toDestX;
			}
			
			if (dstBoxY2>sourceHeight+toDestY)
			{
				dstBoxY2=sourceHeight+toDestY;
			}
			
			// A box that clips to empty (X1>=X2 or Y1>=Y2) makes these loops run zero times, since
			// boxes are half-open.
			for (int ydst=dstBoxY1; ydst<dstBoxY2; ydst++)
			{
				int srcix=(ydst-toDestY)*srcStride+(dstBoxX1-toDestX);
				int dstix=ydst*destStride+dstBoxX1;
						
				for (int xdst=dstBoxX1; xdst<dstBoxX2; xdst++)
				{
					int sv=srcRawStorage[srcix];
					
					int dv=destRawStorage[dstix];
					
					// Example: source low byte 200 plus destination red 100 is 300, saturated to
					// 255.
					int dr=(sv&0x000000FF)+((dv>>>16)&0x000000FF);
					if (dr>255)
					{
						dr=255;
					}
					
					int dg=((sv>>>8)&0x000000FF)+((dv>>>8)&0x000000FF);
					if (dg>255)
					{
						dg=255;
					}
					
					int db=((sv>>>16)&0x000000FF)+((dv)&0x000000FF);
					if (db>255)
					{
						db=255;
					}
					
					// Each channel is at most 255, so bits 24 to 31 of the written pixel are zero.
					destRawStorage[dstix]=(dr<<16)|(dg<<8)|(db);
					
					srcix++;
					dstix++;
				}			
			}
		}
	}
}
