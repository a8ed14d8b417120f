package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * Composes using the 'saturate' operator
 * 
 * Calculate: 
 *   f=min( 1 , (1-dst α) / src α )
 * Then:
 *   dst=(src * f) + (dst * 1)
 * 
 * Src Type: a8r8g8b8
 * Dst Type: a8r8g8b8
 * 
 * Source is a 1x1
 */
public class ComposeSaturate implements IComposer {
	/**
	 * Adds the single src pixel to every dst pixel in the clip, in place. The src is scaled by the
	 * room left in that pixel's alpha, so dst alpha cannot be pushed past full.
	 */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		//
		// get the buffers that we'll be operating on
		//
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		//--------------------------------------------------------------------------------
		// Get the binary data storage of the destination surface
		//--------------------------------------------------------------------------------
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		//--------------------------------------------------------------------------------
		// Get the binary data storage of the source surface
		//--------------------------------------------------------------------------------
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();

		//
		// Now do the actual conversion/drawing routine.
		// NOTE: this is almost identical to the non-repeat varient. The only difference is that we always
		// use x=0 and y=0 and therefore do not have to increment our source pointer
		//
		
		//-------------------------------------------------------------------------
		// xSrc, and ySrc will not be used when rx is repeating since we will always wrap
		// back to location 0 and it's not until we wrap that either x or y changes - then it's always 0
		//-------------------------------------------------------------------------		
		int srcix = 0;
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		
		//
		// 32 bits
		//
		int sv = srcRawStorage[srcix];

		//
		// check for null clip
		//
		if (dstClipOnSurface == null) {
			// A null clip means the whole drawable is composed.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		//
		// work with each box that intersects our region
		//
		for (Box box : dstClipOnSurface) {
			int dx1=box.getX1();
			int dy1=box.getY1();
			int dx2=box.getX2();
			int dy2=box.getY2();
			for (int y = dy1; y < dy2; ++y)	{
				// Stride is in ints, one per pixel. x2 and y2 are exclusive, so an empty box
				// writes nothing.
				int dstix=((y*dstStride)+dx1);
				for (int x = dx1; x < dx2; ++x) {
					//
					// loop all the pixels in our box in the dst surface and pull out the
					// existing value at this location.
					//
					int dv=dstRawStorage[dstix];
					
					//
					// Factor for the src: (1 - dst alpha) / src alpha, limited to 1.
					// A src alpha of 0 gives the largest factor.
					//
					int faDiv = (sv >>> 24);
					// fa is 255*(255 - dst alpha)/src alpha, truncated. For example, dst alpha 155
					// with src alpha 200 gives 255*100/200 = 127. A src alpha of 0 would divide by
					// zero, so Integer.MAX_VALUE is taken instead, and the cap below turns it into
					// 255.
					int fa = (faDiv == 0) ? Integer.MAX_VALUE : (0xff * (0xff - (dv >>> 24))) / (faDiv);
					// Capping at 255 gives the min(1, ...) from the formula. It also keeps the
					// products below well within int range.
					if (fa > 255) fa = 0xff;
					
					//
					// make sure that the colors don't wrap
					//
					int da = (((fa * (sv >>> 24)) + (0xff * (dv >>> 24)) + 127) / 255);
					// fa*sa never exceeds 255*(255 - dst alpha), so the alpha sum stays at most
					// 65025+127 and rounds to 255 at most.
					if (da > 255) da = 0xff;

					// Color channels can still exceed a byte. For example, src alpha 0 and src red
					// 100 give fa 255, so over a dst red of 200 the result is
					// (25500+51000+127)/255 = 300, which is capped to 255.
					int dr = (((fa * ((sv >>> 16) & 0xff)) + (0xff * ((dv >>> 16) & 0xff)) + 127) / 255);
					if (dr > 255) dr = 0xff;
					
					int dg = (((fa * ((sv >>> 8) & 0xff)) + (0xff * ((dv >>> 8) & 0xff)) + 127) / 255);
					if (dg > 255) dg = 0xff;
					
					int db = (((fa * ((sv) & 0xff)) + (0xff * ((dv) & 0xff)) + 127) / 255);
					if (db > 255) db = 0xff;
					
					//
					// save the calculation to our destination buffer
					//
					dstRawStorage[dstix] = ((da << 24) | (dr << 16) | (dg << 8) | (db));

					//
					// move to the next pixel of the dst line
					//
					dstix++;
					
					//
					// NOTE: we do not increment our src pointers since it's always the same
					//
				}
			}
		}
	}
}
