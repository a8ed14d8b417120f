/*
 * Overwrites destination pixels with source colours inside the destination region, so only
 * destination pixels over the source rectangle change. It uses the same region default, origin
 * shift and per-box clipping as ComposeAdd. The destination's prior content is never read. Each
 * source pixel's low byte lands in destination bits 16 to 23, its middle byte stays in place, and
 * its bits 16 to 23 land in the low byte.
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

public class ComposeAtop implements IComposer 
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

			// Clipping keeps each box inside the source rectangle as mapped to the destination:
			// with xsrc=0 and toDestX=13, a box starting at column 5 starts at 13 instead.
			if (dstBoxX1<xsrc+toDestX)
			{
				dstBoxX1=xsrc+toDestX;
			}
			
			if (dstBoxY1<ysrc+toDestY)
			{
				dstBoxY1=ysrc+toDestY;
			}
			
			// sourceWidth includes the surface translation from PictureComposeJ2D, so the right
			// clip edge moves with that translation.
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
				// Strides count int elements because both buffers are int arrays; the source row
				// is the destination row minus toDestY.
				int srcix=(ydst-toDestY)*srcStride+(dstBoxX1-toDestX);
				int dstix=ydst*destStride+dstBoxX1;
						
				for (int xdst=dstBoxX1; xdst<dstBoxX2; xdst++)
				{
					int sv=srcRawStorage[srcix];
					
					int dr=((sv)&0x000000FF);
					
					int dg=((sv>>>8)&0x000000FF);
					
					int db=((sv>>>16)&0x000000FF);
					
					destRawStorage[dstix]=(dr<<16)|(dg<<8)|(db);
					
					srcix++;
					dstix++;
				}			
			}
		}
	}
}
