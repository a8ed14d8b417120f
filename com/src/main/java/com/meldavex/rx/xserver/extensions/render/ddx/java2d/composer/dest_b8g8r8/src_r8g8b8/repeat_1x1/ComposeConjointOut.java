/*
 * Fills every pixel of the destination clip region from a single source pixel, weighted by a
 * source factor that ends up at 0. As a result, each clipped pixel is written as zero. Destination
 * pixels are one int each in row-major order, and the boxes of the clip region are walked in turn,
 * row by row.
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
class ComposeConjointOut implements IComposer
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
		// Only the pixel at index 0 of the source storage is read, and it is used for every
		// destination pixel.
		int sv = srcRawStorage[0];

		if(dstClipOnSurface == null)
		{
			// A null clip means the whole drawable, so a region is built from the drawable's
			// extents.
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
				// Start index of row y in the box; stride 640, y 2 and x1 10 give 1290.
				int dstix = y*dstStride + dx1;

				for(int x = dx1; x < dx2; x++, dstix++)
				{

					//-------------------------------
					// Calculate the fractions
					int faDiv = 255;
	
					int fa = 255;
					if(fa > 255)
					{
						fa = 255;
					}
					// fa becomes 0, so each channel is (s*0+127)/255 = 0 and each clipped pixel is
					// written as 0, whatever colour the source pixel holds.
					fa = 255 - fa;
					// For Red
					int dr = (((sv & (255<<16))>>>16)*fa + 0x7F)/faDiv;
					// For Green
					int dg = (((sv & (255<<8))>>>8)*fa + 0x7F)/faDiv;
					// For Blue
					int db = (((sv & (255<<0))>>>0)*fa + 0x7F)/faDiv;
						
					//-------------------------------
					// Write Destination Value
					dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
					

				}
			}	
		}	
	}
}
