package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * <p>Clears the surface, regardless of source bit data.
 */
public class ComposeClear implements IComposer
{
	/**
	 * Writes transparent black to every pixel of the clip. The source picture is never read, so
	 * its bits have no effect.
	 */
	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY)
	{
		// Get our Drawable storage.
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		
		// --------------------------------------------- [ Destination Surface ] ---------------------------------------------
				
		// Get the buffer associated with this drawable.
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		
		// Get access to the raw storage XImage for this drawable.
		final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		
		// -------------------------------------------------------------------------------------------------------
				
		// multiply that against the current execution region, which will filter against "current clipping".  If
		// no clipping, then its the total drawable extents.
		if(dstClipOnSurface == null)
		{
			// With no clip, the whole drawable extents are cleared.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// Cycle through the boxes that we're going to iterate in.
		int pv = 0x00000000;
		for(final Box box : dstClipOnSurface)
		{
			int dx1 = box.getX1(), dy1 = box.getY1();
			final int dx2 = box.getX2(), dy2 = box.getY2();

			// Iterate on the box to the stride in the Y direction.
			for(int y = dy1; y < dy2; y++)
			{
				// Row start in ints: stride 640, x1 10 and y 3 give index 1930. Boxes are
				// half-open, so x2 and y2 are not written.
				int dstix = (y * dstStride) + dx1;
				
				// Cycle through each pixel of the surface to update it, QUOTE SHOULD WE CLIP TO THIS REGION UNQUOTE
				for(int x = dx1; x < dx2; x++)
				{
					// pv is never changed inside the loops, so every pixel in the region receives
					// the same zero word.
					dstRawStorage[dstix] = pv;
					
					// Increment our pixel position along the x-Axis.
					dstix++;
				}
			}
		}
	}
}
