/*
 * Recomposes the destination picture onto itself wherever a clip box overlaps the shifted source
 * rectangle, writing packed 0x00RRGGBB ints. fa evaluates to 0 and fb to 255, so each output
 * channel equals the destination's own channel. The source pixels read at each step do not change
 * the result, and the only change is that the destination's top byte is cleared.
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

public class ComposeDisjointAtopReverse implements IComposer
{
	@Override
	public void compose (Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
		if (dstClipOnSurface==null) dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		
		int arawval;
		int faDiv256;
		int fa;
		int fb;
		int fbDiv256;
		int srcix;
		int dstix;
		int r;
		int g;
		int b;
		int dx1,dx2,dy1,dy2;
		int toDestX,toDestY;
		int x,y,sv,dv;
		
		if (srcX < 0) { dstX-=srcX; srcX = 0; }
		if (srcY < 0) { dstY-=srcY; srcY = 0; }
		// srcX2/srcY2 are the far edges of the source: its drawable size plus the surface
		// translation returned by PictureComposeJ2D.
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
			if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
			if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
			if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
			if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;
			
			for (y=dy1; y<dy2; y++)
			{
				// Both indices are row-major in ints: the source row is y-toDestY and its column
				// is dx1-toDestX. Each pixel step moves both indices one place to the right.
				srcix = ((y-toDestY)*srcStride) + (dx1-toDestX);
				dstix = (y*dstStride)+dx1;
				for (x=dx1; x<dx2; x++)
				{
					sv = srcRawStorage[srcix];
					dv = dstRawStorage[dstix];
					
					faDiv256 = 255;
					fa = 0;
					if (fa > 0xff) fa = 0xff;
					
					fbDiv256 = 255;
					fb = 0;
					// fb is 0 at this point, so this gives 0xff-0 = 255.
					fb = (fb > 0xff) ? 0 : 0xff - fb;
					
					// With fa=0 and fb=255, dv=0x00AABBCC gives r=(0xAA*255+127)/255 = 0xAA, and
					// the pixel repacks to 0x00AABBCC.
					r = ((((sv&0xff))*fa)+(((dv>>>16)&0xff)*fb)+127)/255;
					if (r > 0xff) r = 0xff;
					
					g = ((((sv>>>8)&0xff)*fa)+(((dv>>>8)&0xff)*fb)+127)/255;
					if (g > 0xff) g = 0xff;
					
					b = ((((sv>>>16)&0xff)*fa)+((dv&0xff)*fb)+127)/255;
					if (b > 0xff) b = 0xff;
					
					arawval = (r << 16) | (g << 8) | (b);
					dstRawStorage[dstix] = arawval;
					srcix++;
					dstix++;
				}
			}
		}
	}
}

;
