/*
 * Rewrites each destination pixel inside the clip region from its own channels, weighted by a
 * destination factor of 255 out of 255, so each colour channel comes back unchanged. The
 * destination is one int per B8G8R8 pixel, in row-major order with the stride as the row length.
 * The source picture is never read.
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
class ComposeConjointInReverse implements IComposer
{
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		// B8G8R8
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// The raw storage has to be an int array, one packed pixel per element; any other array
		// type makes this cast throw ClassCastException.
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		
		
		if(dstClipOnSurface == null)
		{
			// A null clip stands for the whole drawable, so a region is built from the drawable's
			// extents and every pixel is visited.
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
				// Row-major index of the box's first pixel on row y: with a stride of 640, y 2 and
				// x1 10 it is 1290.
				int dstix = y*dstStride + dx1;

				for(int x = dx1; x < dx2; x++, dstix++)
				{
					//-------------------------------
					// Read destination value
					int dv = dstRawStorage[dstix];

					//-------------------------------
					// Calculate the fractions
					int fbDiv = 255;
	
					// With fb at 255 a channel of 200 gives (200*255+127)/255 = 200, so each
					// channel is kept; the packed write puts blue back at bits 16 to 23 and red at
					// 0 to 7 and leaves bits 24 to 31 at zero.
					int fb = 255;
					if(fb > 255)
					{
						fb = 255;
					}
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
