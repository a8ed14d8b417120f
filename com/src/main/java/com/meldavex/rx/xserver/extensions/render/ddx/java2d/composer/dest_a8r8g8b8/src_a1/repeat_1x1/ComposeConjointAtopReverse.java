package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * <b>Conjoint AtopReverse (Alpha Mask Source)<br>
 * <br>
 * Fa = max(1 - Da / Sa, 0)<br>
 * Fb = min(1, Sa / Da)
 */
public class ComposeConjointAtopReverse implements IComposer
{
	/**
	 * With a one-bit source, the bit set gives alpha 255 and keeps the colour. The bit clear
	 * zeroes the pixel, unless its alpha is already 0. In that case fb is 255, the colour is kept
	 * and alpha stays 0.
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
		int fadiv;
		int fbdiv;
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
					
					fadiv = (sv * 255);
					// With sv 0 the divisor is zero. Integer.MAX_VALUE then makes fa 0 on the next
					// line, which is max(1 - Da/Sa, 0) with an infinite ratio. With sv 1 the ratio
					// is Da and fa is 255 - Da.
					fa = (fadiv == 0) ? Integer.MAX_VALUE : ((255 * (pv >>> 24)) / fadiv);
					fa = (fa > 255) ? 0 : 255 - fa;
					
					fbdiv = pv >>> 24;
					// Da 0 gives Integer.MAX_VALUE, clamped to 255. With sv 1 the ratio 65025/Da
					// is at least 255, so fb is 255. With sv 0 it is 0.
					fb = (fbdiv == 0) ? Integer.MAX_VALUE : ((255 * (sv * 255)) / fbdiv);
					fb = (fb > 255) ? 255 : fb;
					
					// Example with sv 1 and Da 100: fa is 155 and fb is 255, so pa = (255*155 +
					// 100*255 + 127)/255 = 255. With sv 0 and Da above 0, both factors are 0 and
					// pa rounds to 0.
					pa = ((sv * 255 * fa) + ((pv >>> 24) * fb) + 127) / 255;
					pa = (pa > 255) ? 255 : pa;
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
