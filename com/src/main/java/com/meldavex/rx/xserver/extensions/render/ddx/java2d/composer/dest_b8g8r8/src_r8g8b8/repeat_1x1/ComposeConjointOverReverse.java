/*
 * Combines each destination pixel in the clip region, at full weight, with a single source pixel
 * whose weight ends up at 0. So each clipped pixel keeps its own channels, and only bits 24 to 31
 * are cleared by the repacking. The source is read from index 0 and its red and blue sit in the
 * opposite bytes from the destination's.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public
class ComposeConjointOverReverse implements IComposer
{
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		// B8G8R8
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		// The single source pixel at index 0 goes into every sum, but with fa at 0 it adds
		// nothing.
		int sv = srcRawStorage[0];

		if(dstClipOnSurface == null)
		{
			// A null clip becomes a region built from the drawable's extents, so every pixel of
			// the drawable is visited.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// For every rectangle in the effective clip region
		for(Box box: dstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			for(int y = dy1; y < dy2; y++)
			{
				// Index of the box's first pixel on row y; stride 640, y 2, x1 10 gives 1290.
				int dstix = y*dstStride + dx1;

				for(int x = dx1; x < dx2; x++, dstix++)
				{
					//-------------------------------
					// Read destination value
					int dv = dstRawStorage[dstix];

					//-------------------------------
					// Calculate the fractions
					int faDiv = 255;
	
					int fa = 255;
					if(fa > 255)
					{
						fa = 255;
					}
					// fa becomes 0, so a destination channel of 200 gives (255*200+0+127)/255 =
					// 200 and the destination colour is kept.
					fa = 255 - fa;
					// For Red
					int dr = (255*((dv & (255<<0))>>>0)+((sv & (255<<16))>>>16)*fa + 0x7F)/faDiv;
					// The clamp holds each channel to one byte before packing, so the shifts
					// cannot spill into a neighbouring channel.
					if(dr > 255)
					{
						dr = 255;
					}
					// For Green
					int dg = (255*((dv & (255<<8))>>>8)+((sv & (255<<8))>>>8)*fa + 0x7F)/faDiv;
					if(dg > 255)
					{
						dg = 255;
					}
					// For Blue
					int db = (255*((dv & (255<<16))>>>16)+((sv & (255<<0))>>>0)*fa + 0x7F)/faDiv;
					if(db > 255)
					{
						db = 255;
					}
						
					//-------------------------------
					// Write Destination Value
					dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
						

				}
			}	
		}	
	}
}
