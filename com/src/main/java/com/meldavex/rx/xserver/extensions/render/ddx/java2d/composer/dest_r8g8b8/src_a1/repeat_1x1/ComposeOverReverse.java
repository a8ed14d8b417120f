/*
 * Rewrites each destination pixel inside the clip with its own red, green and blue channels and
 * reads neither the source picture nor the offsets. Destination storage and stride come from the
 * destination drawable's buffer. A null clip becomes a region covering the drawable's extents, and
 * each clip box is walked row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeOverReverse implements IComposer
{
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		// Default to drawing over entire destination area.
		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		
		for (Box box : dstClipOnSurface)
		{
			final int x1 = box.getX1();
			final int y1 = box.getY1();
			final int x2 = box.getX2();
			final int y2 = box.getY2();
			
			for (int y = y1; y < y2; y++)
			{
				// Indexing is row-major with dstStride ints per row; x2 and y2 of each box are
				// exclusive, so a box with x1 == x2 or y1 == y2 writes nothing.
				int dstix = y * dstStride + x1;
				
				for (int x = x1; x < x2; ++x)
				{
					
					// Get destination value
					int dv = dstRawStorage[dstix];

					// Calculate resulting value
					{
						// Destination is opaque, so its colour channels are kept.
						int dr =  (dv >>> 16) & 0xFF ;
						int dg = (dv >>> 8)  & 0xFF ;
						int db = (dv       )  & 0xFF ;
					
						// Reconstruct argb and store result.
						dstRawStorage[dstix] = ((dr <<16) | (dg << 8) | db);
					}
					
					++dstix;

				}
			}
		}
	}
}
