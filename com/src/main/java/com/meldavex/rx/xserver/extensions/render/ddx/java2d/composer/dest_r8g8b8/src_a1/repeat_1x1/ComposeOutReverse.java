/*
 * Multiplies each destination pixel inside the clip by the inverse of a single 1-bit source alpha,
 * so the destination is kept when that bit is 0 and becomes black when it is 1. Only the first
 * word of the source storage is read, and that one pixel stands for the whole source. The clip
 * defaults to the destination drawable's extents, and pixels are visited box by box, row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeOutReverse implements IComposer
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
		// The unsigned shift leaves just the top bit with no sign extension, so sa is always 0 or
		// 1.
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
						// Destination factor is the inverse of the 1-bit source alpha.
						final int fb =  255 - (sa * 255);
						
						// Adding 127 before dividing by 255 rounds to nearest: with fb = 255 a
						// channel of 200 gives 51127 / 255 = 200, and with fb = 0 every channel
						// gives 127 / 255 = 0.
						int dr =  ((((dv >>> 16) & 0xFF) * fb +127) / 255) ;
						int dg = (((((dv >>> 8)  & 0xFF) * fb + 127) / 255)) ;
						int db = ((((dv       )  & 0xFF) * fb +127) / 255) ;
					
						// Reconstruct argb and store result.
						dstRawStorage[dstix] = ((dr <<16) | (dg << 8) | db);
					}
					
					++dstix;

				}
			}
		}
	}
}
