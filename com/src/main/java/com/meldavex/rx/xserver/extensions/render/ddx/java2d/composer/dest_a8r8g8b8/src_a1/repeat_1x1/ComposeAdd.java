package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * <p>Implements Composite Op Add for Alpha Mask Source and ARGB32 Dest.
*/
public class ComposeAdd implements IComposer
{
	/**
	 * Adds the one-bit source mask to the destination alpha only, and carries red, green and blue
	 * through unchanged. A repeated 1x1 source has one value for every pixel, so it is read once
	 * before any loop runs.
	 */
	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY)
	{
		// Get our Drawable storage.
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		// --------------------------------------------- [ Destination Surface ] ---------------------------------------------
				
		// Get the buffer associated with this drawable.
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		
		// Get access to the raw storage XImage for this drawable.
		final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		
		// --------------------------------------------- [ Source Surface ] ---------------------------------------------
		
		// Get the buffer associated with this drawable.
		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		
		// Get access to the raw storage XImage for this drawable.
		final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		// sv holds the top bit of the first source word, so it is only ever 0 or 1. sv * 255 then
		// gives a source alpha of 0 or 255.
		final int sv = (srcRawStorage[0] >>> 31);
		
		// -------------------------------------------------------------------------------------------------------
				
		// multiply that against the current execution region, which will filter against "current clipping".  If
		// no clipping, then its the total drawable extents.
		if(dstClipOnSurface == null)
		{
			// With no clip, every pixel of the drawable extents is composed.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// Cycle through the boxes that we're going to iterate in.
		int pv;
		int pa, pr, pg, pb;
		for(final Box box : dstClipOnSurface)
		{
			int dx1 = box.getX1(), dy1 = box.getY1();
			final int dx2 = box.getX2(), dy2 = box.getY2();

			// Iterate on the box to the stride in the Y direction.
			for(int y = dy1; y < dy2; y++)
			{
				// Stride is counted in ints, one per pixel. With stride 640, x1 10 and y 3, the
				// row starts at index 1930. Boxes are half-open, so column x2 and row y2 are not
				// written.
				int dstix = (y * dstStride) + dx1;
				
				// Cycle through each pixel of the surface to update it, QUOTE SHOULD WE CLIP TO THIS REGION UNQUOTE
				for(int x = dx1; x < dx2; x++)
				{
					pv = (dstRawStorage[dstix]);
					pa = (pv >>> 24) + (sv * 255);
					// The sum can pass 255 and must fit the top byte: Da 200 plus 255 gives 455,
					// stored as 255. With sv 0 the alpha is left as it was.
					pa = (pa > 255) ? 255 : pa;
					pr = (pv >>> 16) & 0xFF;
					pg = (pv >>> 8) & 0xFF;
					pb = pv & 0xFF;
					dstRawStorage[dstix] = (pa << 24) | (pr << 16) | (pg << 8) | pb;
					
					// Increment our pixel position along the x-Axis.
					dstix++;
				}
			}
		}
	}
}
