package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * <p>Updates alpha channel with Source Alpha Mask.
 */
public class ComposeAlphaCopy implements IComposer
{
	/**
	 * Replaces the destination alpha with the source bit as 0 or 255 and keeps red, green and
	 * blue. When the bit is clear, the colour stays in place under a fully transparent alpha.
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
		// sv is the top bit of the first source word, so it is only 0 or 1. The single 1x1 source
		// value serves every destination pixel.
		final int sv = (srcRawStorage[0] >>> 31);
		
		// -------------------------------------------------------------------------------------------------------
				
		// multiply that against the current execution region, which will filter against "current clipping".  If
		// no clipping, then its the total drawable extents.
		if(dstClipOnSurface == null)
		{
			// With no clip, the alpha of the whole drawable is replaced.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// Cycle through the boxes that we're going to iterate in.
		int pv;
		int fa;
		int pr, pg, pb;
		for(final Box box : dstClipOnSurface)
		{
			int dx1 = box.getX1(), dy1 = box.getY1();
			final int dx2 = box.getX2(), dy2 = box.getY2();

			// Iterate on the box to the stride in the Y direction.
			for(int y = dy1; y < dy2; y++)
			{
				// Row start in ints: stride 640, x1 10 and y 3 give index 1930.
				int dstix = (y * dstStride) + dx1;
				
				// Cycle through each pixel of the surface to update it, QUOTE SHOULD WE CLIP TO THIS REGION UNQUOTE
				for(int x = dx1; x < dx2; x++)
				{
					pv = (dstRawStorage[dstix]);
					// fa is the same for every pixel. For example, 0x80112233 with a clear bit
					// becomes 0x00112233.
					fa = (sv * 255);
					pr = (pv >>> 16) & 0xFF;
					pg = (pv >>> 8) & 0xFF;
					pb = pv & 0xFF;
					dstRawStorage[dstix] = (fa << 24) | (pr << 16) | (pg << 8) | pb;
					
					// Increment our pixel position along the x-Axis.
					dstix++;
				}
			}
		}
	}
}
