/*
 * Blends an a8r8g8b8 source with an a8r8g8b8 destination using weights taken from the ratio of
 * their alphas rather than from the alphas alone. compose gets both raw int buffers and uses the
 * whole destination drawable when the clip is null. It maps source to destination through a fixed
 * offset and trims each clip box to the source extent. It then blends pixel by pixel in place,
 * rounding each channel and capping it at 255.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeConjointAtop implements IComposer
{

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
			int srcX, int srcY, int dstX, int dstY)
	{
		// Optimised case for when both src and dest pictures have no repeat
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
    	ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
		
		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
				
		// Ensure point on source surface is not negative
		if (srcX < 0) { dstX -= srcX; srcX = 0; }
		if (srcY < 0) { dstY -= srcY; srcY = 0; }
		
		// Get surface offsets
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
		
		for (Box box : dstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
			// Bind drawing area to source picture extents
			if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
			if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
			
			if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
			if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;
			
			for (int y = dy1; y <  dy2; ++y)
			{
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				
				for (int x = dx1; x < dx2; ++x)
				{
					int da;
					int dr;
					int dg;
					int db;
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					int fa, fb;
					
					// fa is 255 times destination alpha over source alpha, capped at 255. A zero
					// source alpha skips the division and lands on 255 through Integer.MAX_VALUE
					// and the cap. With source alpha 200 and destination alpha 100, fa is 25500 /
					// 200 = 127.
					fa = (sv >>> 24) != 0 ? (255 * (dv >>> 24) / (sv >>> 24)) : Integer.MAX_VALUE; if (fa > 255) fa = 255;
					// fb is 255 minus the ratio 255 times source alpha over destination alpha, or
					// 0 once that ratio passes 255, which includes a zero destination alpha. With
					// the same 200 and 100 the ratio is 510, so fb is 0 and only the source
					// survives, at about half weight.
					fb = (dv >>> 24) != 0 ? (255 * (sv >>> 24) / (dv >>> 24)) : Integer.MAX_VALUE; fb = (fb > 255) ? 0 : 255 - fb;
					// When both alphas are 0, fa is 255 and fb is 0, so the result alpha stays 0.
					// When only the source alpha is 0, fa and fb are both 255, so the result alpha
					// equals the destination alpha and each colour is source plus destination,
					// capped.
					da = (((sv >>> 24) * fa + (dv >>> 24) * fb) + 127) / 255;
					if (da > 255) da = 255;
					dr = (((sv >>> 16) & 0xFF) * fa + ((dv >>> 16) & 0xFF) * fb + 127) / 255;	if (dr > 255) dr = 255;
					dg = (((sv >>> 8) & 0xFF) * fa + ((dv >>> 8) & 0xFF) * fb + 127) / 255;	if (dg > 255) dg = 255;
					db = ((sv & 0xFF) * fa + (dv & 0xFF) * fb + 127) / 255; if (db > 255) db = 255;
					
					// Store blended pixel
					dstRawStorage[dstix] = ((da << 24) | (dr << 16) | (dg << 8) | db);

					// Advance to next pixel
					dstix++;
					srcix++;
				}
			}
		}
	}

}
