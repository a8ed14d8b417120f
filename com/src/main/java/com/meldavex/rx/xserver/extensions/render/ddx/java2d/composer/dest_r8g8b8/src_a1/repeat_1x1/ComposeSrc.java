/*
 * Fills every destination pixel within the clip with zero, so only the clipped area changes, and
 * it reads neither the source picture nor the offsets. Destination storage and row stride come
 * from the destination drawable's buffer. A null clip falls back to the drawable's full extents,
 * and each box is written row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeSrc implements IComposer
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
				// Each row starts at y * dstStride + x1 in the row-major int array; the loop stops
				// before x2, so x2 and y2 are exclusive.
				int dstix = y * dstStride + x1;
				
				for (int x = x1; x < x2; ++x)
				{
					// Result is always just source, whose colour channels are zero.
					dstRawStorage[dstix] = 0 ;
					
					++dstix;

				}
			}
		}
	}
}
