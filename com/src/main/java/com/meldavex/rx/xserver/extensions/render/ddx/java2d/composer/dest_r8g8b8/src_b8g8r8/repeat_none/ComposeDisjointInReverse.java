/*
 * Rewrites the destination picture's pixels in place over each clip box, trimmed to the shifted
 * source rectangle. The source picture supplies only its position and size, not its pixels. fb
 * evaluates to 255, so each channel keeps its value, and the only change is that the top byte of
 * every covered pixel is cleared.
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

public class ComposeDisjointInReverse implements IComposer
{
	@Override
	public void compose (Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		if (dstClipOnSurface==null) dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		
		int arawval;
		int fbDiv256;
		int fb;
		int dstix;
		int r;
		int g;
		int b;
		int dx1,dx2,dy1,dy2;
		int toDestX,toDestY;
		int x,y,dv;
		
		if (srcX < 0) { dstX-=srcX; srcX = 0; }
		if (srcY < 0) { dstY-=srcY; srcY = 0; }
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth()+translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight()+translation.y;
		toDestX = dstX-srcX;
		toDestY = dstY-srcY;
		
		for (Box box : dstClipOnSurface)
		{
			dx1 = box.getX1();
			dy1 = box.getY1();
			dx2 = box.getX2();
			dy2 = box.getY2();
			// Clamping keeps the work to the part of the box that the source rectangle, shifted by
			// toDestX/toDestY, overlaps.
			if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
			if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
			if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
			if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;
			
			for (y=dy1; y<dy2; y++)
			{
				// Only a destination index is tracked; it is row-major in ints and starts at
				// column dx1.
				dstix = (y*dstStride)+dx1;
				for (x=dx1; x<dx2; x++)
				{
					dv = dstRawStorage[dstix];
					
					fbDiv256 = 255;
					fb = 0;
					fb = (fb > 0xff) ? 0 : 0xff - fb;
					
					// (d*255+127)/255 returns d for any byte value: d=0xAA gives (43350+127)/255 =
					// 170 = 0xAA.
					r = (((dv>>>16)&0xff)*fb+127)/255;
					g = (((dv>>>8)&0xff)*fb+127)/255;
					b = (((dv)&0xff)*fb+127)/255;
					
					arawval = (r << 16) | (g << 8) | (b);
					dstRawStorage[dstix] = arawval;
					dstix++;
				}
			}
		}
	}
}

;
