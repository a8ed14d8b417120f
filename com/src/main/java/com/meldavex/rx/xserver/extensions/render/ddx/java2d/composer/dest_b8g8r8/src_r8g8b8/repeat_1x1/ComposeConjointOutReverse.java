/*
 * Reads each destination pixel in the clip region and weights it by a destination factor that ends
 * up at 0, so every clipped pixel is written back as zero. The source picture is not read. Pixels
 * are packed B8G8R8 ints laid out row by row, with the buffer's stride giving the row length.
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
class ComposeConjointOutReverse implements IComposer
{
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		// B8G8R8
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		

		
		if(dstClipOnSurface == null)
		{
			// When no clip is given, the drawable's own extents become the region, so the whole
			// drawable is cleared.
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
				// Index of the first pixel of row y in the box: stride 640, y 2 and x1 10 give
				// 1290.
				int dstix = y*dstStride + dx1;

				for(int x = dx1; x < dx2; x++, dstix++)
				{
					//-------------------------------
					// Read destination value
					int dv = dstRawStorage[dstix];

					//-------------------------------
					// Calculate the fractions
					int fbDiv = 255;
	
					int fb = 255;
					if(fb > 255)
					{
						fb = 255;
					}
					// fb becomes 0, so a channel of 200 gives (200*0+127)/255 = 0; every channel,
					// and with it the whole pixel, is written as 0.
					fb = 255 - fb;
					// For Red
					int dr = (((dv & (255<<0))>>>0)*fb + 0x7F)/fbDiv;
					// For Green
					int dg = (((dv & (255<<8))>>>8)*fb + 0x7F)/fbDiv;
					// For Blue
					int db = (((dv & (255<<16))>>>16)*fb + 0x7F)/fbDiv;
						
					//-------------------------------
					// Write Destination Value
					dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
						

				}
			}	
		}	
	}
}
