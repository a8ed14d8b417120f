package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * <b>AtopReverse (Alpha Source Mask)<br>
 * <br>
 * Fa = 1 - Da<br>
 * Fb = Sa
 */
public class ComposeAtopReverse implements IComposer
{
	/**
	 * With a one-bit source, AtopReverse has two outcomes. With the bit set, alpha becomes 255 and
	 * the colour is kept. With the bit clear, the whole pixel becomes 0.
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
		// sv is the top bit of the first source word, so it is only 0 or 1. It is read once for
		// all pixels.
		final int sv = (srcRawStorage[0] >>> 31);
		
		// -------------------------------------------------------------------------------------------------------
		
		// multiply that against the current execution region, which will filter against "current clipping".  If
		// no clipping, then its the total drawable extents.
		if(dstClipOnSurface == null)
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// Cycle through the boxes that we're going to iterate in.
		int pv;
		int pa, pr, pg, pb;
		int fa, fb;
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
					
					fa = 255 - (pv >>> 24);
					fb = (sv * 255);
					// Example with sv 1 and Da 100: fa is 155 and fb is 255, so pa = (255*155 +
					// 100*255 + 127)/255 = 255. With sv 0 both terms are 0, and 127/255 rounds
					// down to 0.
					pa = ((sv * 255 * fa) + ((pv >>> 24) * fb) + 127) / 255;
					pa = (pa > 255) ? 255 : pa;
					// Colours are scaled by fb alone: kept when it is 255, zeroed when it is 0.
					pr = (((pv >>> 16) & 0xFF) * fb + 127) / 255;
					pg = (((pv >>> 8) & 0xFF) * fb + 127) / 255;
					pb = ((pv & 0xFF) * fb + 127) / 255;
					dstRawStorage[dstix] = (pa << 24) | (pr << 16) | (pg << 8) | pb;
					
					// Increment our pixel position along the x-Axis.
					dstix++;
				}
			}
		}
	}
}
