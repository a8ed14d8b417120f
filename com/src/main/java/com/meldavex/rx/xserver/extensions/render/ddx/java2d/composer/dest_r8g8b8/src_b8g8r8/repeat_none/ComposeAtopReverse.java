/*
 * Rewrites each destination pixel under the source rectangle with its own three colour bytes,
 * inside the destination region, so the colours stay as they were and only bits 24 to 31 become
 * zero. The source picture's pixels are never read. Its size and surface translation only bound
 * the boxes, using the same region default, origin shift and clipping as ComposeAdd.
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

public class ComposeAtopReverse implements IComposer 
{
	@Override
	public void compose(final Picture src, final Picture dest, Region dstRegionReduced, final int x, final int y, final int dstX, final int dstY)
	{
		final IDDXDrawable destDrawable=dest.getDrawable().getDDXDrawable();
		
		final ISurfaceBuffer destSurfaceBuffer=destDrawable.getBuffer();
		final int[] destRawStorage=(int[])destSurfaceBuffer.getRawStorage();
		final int destStride=destSurfaceBuffer.getStorageStride();
		
		if (dstRegionReduced==null)
		{
			dstRegionReduced=RegionFactory.getInstance().createRegion(dest.getDrawable().getDrawableExtents());
		}
		
		int xsrc=x;
		int dstXReduced=dstX;
		int ysrc=y;
		int dstYReduced=dstY;
		
		// Shifting a negative source origin into the destination start keeps the clip from
		// reaching source columns below 0, even though no source pixel is fetched here.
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
				// Only a destination index is kept; each row starts at ydst times the destination
				// stride plus the clipped left edge.
				int dstix=ydst*destStride+dstBoxX1;
						
				for (int xdst=dstBoxX1; xdst<dstBoxX2; xdst++)
				{
					int dv=destRawStorage[dstix];
					
					// Example: 0xFF123456 splits into 0x12, 0x34, 0x56 and is written back as
					// 0x00123456.
					int dr=((dv>>>16)&0x000000FF);
					
					int dg=((dv>>>8)&0x000000FF);
					
					int db=((dv)&0x000000FF);
					
					destRawStorage[dstix]=(dr<<16)|(dg<<8)|(db);
					
					dstix++;
				}			
			}
		}
	}
}
