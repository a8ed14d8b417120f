/*
 * Blends an a8r8g8b8 source with an a8r8g8b8 destination so each result channel is the source
 * times destination alpha plus the destination times (255 minus source alpha), divided by 255 with
 * rounding. compose fetches both raw int buffers and replaces a null clip with the whole
 * destination drawable. It maps source coordinates to destination ones by a fixed offset, clips
 * each destination box to the source's width and height, and blends pixel by pixel in place.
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

/**
 * Porter-Duff ATOP compose implementation for <code>a8r8g8b8</code> to <code>a8r8g8b8</code>.
 */
public class ComposeAtop implements IComposer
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
				// Source and destination indexes start at column dx1 of their row, the source one
				// shifted back by the offset, and both step by one per pixel.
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
					

					// With source alpha 255 and destination alpha 128, fa is 128 and fb is 0, so a
					// source red of 200 becomes (25600 + 127) / 255 = 100.
					fa = dv >>> 24;
					fb = 255 - (sv >>> 24);
					da = (((sv >>> 24) * fa + (dv >>> 24) * fb) + 127) / 255;
					if (da > 255) da = 255;
					// Adding 127 before dividing rounds to nearest. The cap matters because fa
					// plus fb can pass 255: with source alpha 0 over destination alpha 255, red
					// 100 over red 200 sums to 300 and stores 255.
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
