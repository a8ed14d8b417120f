/*
 * Mixes a single source pixel with each destination pixel in the clip region, with both the source
 * factor and the destination factor ending at 0. As a result, every clipped pixel is written as
 * zero. The source is one R8G8B8 pixel at index 0 and the destination is packed B8G8R8 ints in
 * row-major order, walked box by box and row by row.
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
class ComposeConjointXor implements IComposer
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
		// The one pixel at index 0 of the source storage is used for every destination pixel.
		int sv = srcRawStorage[0];

		if(dstClipOnSurface == null)
		{
			// With no clip, a region built from the drawable's extents is used, so every pixel of
			// the drawable is written.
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
				// Start index of row y in the box: stride 640, y 2 and x1 10 give 1290.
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
					// fa becomes 255 - 255 = 0, which removes the source term from each channel
					// sum.
					fa = 255 - fa;
					int fbDiv = 255;
	
					int fb = 255;
					if(fb > 255)
					{
						fb = 255;
					}
					// fb also becomes 0, so each channel is (0+0+127)/255 = 0 and every clipped
					// pixel ends up as 0.
					fb = 255 - fb;
					// For Red
					int dr = (((sv & (255<<16))>>>16)*fa + ((dv & (255<<0))>>>0)*fb + 0x7F)/faDiv;
					// The clamp keeps each channel within a byte so that the packed write cannot
					// overlap the next channel.
					if(dr > 255)
					{
						dr = 255;
					}
					// For Green
					int dg = (((sv & (255<<8))>>>8)*fa + ((dv & (255<<8))>>>8)*fb + 0x7F)/faDiv;
					if(dg > 255)
					{
						dg = 255;
					}
					// For Blue
					int db = (((sv & (255<<0))>>>0)*fa + ((dv & (255<<16))>>>16)*fb + 0x7F)/faDiv;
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
