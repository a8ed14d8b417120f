/*
 * Blends per channel as (s*fa + d*fb + 127)/255 inside the destination region, with the same
 * region default, origin shift and box clipping as ComposeAdd. Both factors start at 255. fa
 * becomes 255-255=0 and fb stays 255, so each destination pixel keeps its own three colour bytes
 * and only bits 24 to 31 become zero. Every source pixel under the box is still read.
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

public class ComposeConjointAtopReverse implements IComposer 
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
			
			for (int ydst=dstBoxY1; ydst<dstBoxY2; ydst++)
			{
				// The source index starts at the clipped box's first column mapped back through
				// toDestX, so column dstBoxX1 reads source column dstBoxX1-toDestX.
				int srcix=(ydst-toDestY)*srcStride+(dstBoxX1-toDestX);
				int dstix=ydst*destStride+dstBoxX1;
						
				for (int xdst=dstBoxX1; xdst<dstBoxX2; xdst++)
				{
					int sv=srcRawStorage[srcix];
					
					int dv=destRawStorage[dstix];
					
					// Neither format has an alpha channel, so both alphas are fully opaque
					int fa=255;
					
					int fb=255;
					
					int fadiv=255;
					
					// 255 is not above fadiv, so the else branch sets the source weight to
					// 255-255=0.
					if (fa>fadiv)
					{
						fa=0;
					}
					else
					{
						fa=fadiv-fa;
					}
					
					int fbdiv=255;
					
					// fb is only capped at fbdiv, so the destination weight stays 255.
					if (fb>fbdiv)
					{
						fb=fbdiv;
					}
					
					// Example: destination red 100 gives (0+100*255+127)/255=25627/255=100, so
					// rounding by adding 127 returns the original byte; the clamp never changes a
					// value because the largest sum is (255*255+127)/255=255.
					int dr=((((sv&0x000000FF)*fa)+(((dv>>>16)&0x000000FF))*fb)+127)/255;
					if (dr>255)
					{
						dr=255;
					}
					
					int dg=(((((sv>>>8)&0x000000FF)*fa)+(((dv>>>8)&0x000000FF))*fb)+127)/255;
					if (dg>255)
					{
						dg=255;
					}
					
					int db=(((((sv>>>16)&0x000000FF)*fa)+(((dv)&0x000000FF))*fb)+127)/255;
					if (db>255)
					{
						db=255;
					}
					
					// Bits 24 to 31 of the stored pixel are zero.
					destRawStorage[dstix]=(dr<<16)|(dg<<8)|(db);
					
					srcix++;
					dstix++;
				}			
			}
		}
	}
}
