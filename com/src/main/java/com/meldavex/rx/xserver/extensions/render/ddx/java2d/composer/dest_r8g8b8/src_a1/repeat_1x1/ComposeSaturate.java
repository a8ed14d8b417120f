/*
 * Walks every destination pixel inside the clip and rewrites it with its own colour channels,
 * after deriving a factor from a single 1-bit source alpha. The source value is read once from
 * index 0 of the source storage and reused for the whole area. A null clip is replaced by a region
 * spanning the destination drawable's extents, and boxes are processed row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeSaturate implements IComposer
{
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		// Repeat source
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();

		int sv = srcRawStorage[0];
		int sa = sv >>> 31;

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
				int dstix = y * dstStride + x1;
				
				for (int x = x1; x < x2; ++x)
				{
					
					// Get destination value
					int dv = dstRawStorage[dstix];

					// Calculate resulting value
					{					
						// With sa = 0 the divisor is 0, so the guard gives fa Integer.MAX_VALUE,
						// which is then clamped to 255; with sa = 1 it is 0 / 255 = 0.
						int faDiv = sa * 255;
						
						int fa =  ((faDiv == 0) ? Integer.MAX_VALUE : (0 / faDiv));
						
						if (fa > 255)
							fa = 255;
					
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
