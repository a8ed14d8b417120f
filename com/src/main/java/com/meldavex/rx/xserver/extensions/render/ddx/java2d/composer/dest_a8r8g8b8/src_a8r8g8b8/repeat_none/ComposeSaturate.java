/*
 * Applies the Saturate operator to ARGB pixel arrays in place: result = destination + source *
 * min(1, (1 - destination alpha) / source alpha). compose maps the source into destination space
 * and clips each destination clip box to the source bounds. It then computes a per-pixel
 * saturation factor before adding the scaled source to the destination.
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

public class ComposeSaturate implements IComposer
{

	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
		
		// A null clip falls back to the destination drawable's full extents.
		if (dstClipOnSurface == null)
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		if (srcX < 0)
		{
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0)
		{
			dstY -= srcY;
			srcY = 0;
		}
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
    	int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
    	int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
		for(Box box : dstClipOnSurface) 
		{
			// clip to intersection of dest-clip and source
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			// After narrowing, an empty box makes the row and column loops run zero times.
			if (dx1 < srcX + toDestX) {dx1 = srcX + toDestX;}
			if (dy1 < srcY + toDestY) {dy1 = srcY + toDestY;}
			if (dx2 > srcX2 + toDestX) {dx2 = srcX2 + toDestX;}
			if (dy2 > srcY2 + toDestY) {dy2 = srcY2 + toDestY;}
			
			// process the extents of this region box
			for(int y = dy1; y < dy2; y++)
			{
				int srcix = ((y - toDestY) * srcStride) + dx1 - toDestX;
				int dstix = (y * dstStride) + dx1;
				for (int x = dx1; x < dx2; x++)
				{
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];

					// A source alpha of zero would divide by zero, so the factor becomes
					// Integer.MAX_VALUE and is then clamped to 255. For example, destination alpha
					// 200 with source alpha 110 gives 255 * 55 / 110 = 127.
					int faDiv = sv >>> 24;
					int fa = faDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDiv; // saturate factor: min(1, (1 - dst alpha) / src alpha)
					// Clamping fa to 255 caps the factor at 1. It also bounds the products below
					// at 255 * 255, so the MAX_VALUE case cannot overflow the multiplication.
					if (fa > 255)
					{
						fa = 255;
					}
					// Each channel is the destination plus the source scaled by fa, rounded by
					// adding 127 before dividing by 255.
					int da = (((sv >>> 24) * fa) + (255 * (dv >>> 24)) + 127) / 255;
					// The sum can exceed 255 when the inputs are not premultiplied, so each
					// channel is clamped to stay within its byte.
					if (da > 255)
					{
						da = 255;
					}
					int dr = ((((sv >>> 16) & 0xff) * fa) + (255 * ((dv >>> 16) & 0xff)) + 127) / 255;
					if (dr > 255)
					{
						dr = 255;
					}
					int dg = ((((sv >>> 8) & 0xff) * fa) + (255 * ((dv >>> 8) & 0xff)) + 127) / 255;
					if (dg > 255)
					{
						dg = 255;
					}
					int db = ((((sv >>> 0) & 0xff) * fa) + (255 * ((dv >>> 0) & 0xff)) + 127) / 255;
					if (db > 255)
					{
						db = 255;
					}
				
					// The clamped channels are repacked in ARGB order over the destination pixel.
					dstRawStorage[dstix] = ((da << 24) | (dr << 16) | (dg << 8) | db);

					srcix += 1;
					dstix += 1;
				}
			}
		}
	}

}
