package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * Composes using the 'in' operator
 * and component alpha
 * 
 * for each i in (a,r,g,b)
 *    clientdest.i = (srcpixel.i * dstpixel.i)
 * 
 * Src Type: a8r8g8b8
 * Dst Type: a8r8g8b8
 * 
 * Source is a 1x1
 */
public class ComposeInForCA implements IComposer {
	/**
	 * Multiplies the clip, channel by channel, by the single src pixel and writes the product in
	 * place. Each dst pixel is read before it is overwritten, so every pixel is processed only
	 * once.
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
		// Only index 0 is ever read. It is fetched once, before the loops, because it is the same
		// for every dst pixel.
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
					// Multiply each src component with the matching component of the current dst pixel.
					//
					int da = (((((sv >>> 24))*(dv >>> 24)) + 127) / 255);
					// Each color channel is scaled by its own dst channel rather than by dst
					// alpha, so the dst channels act as separate masks. The +127 rounds to
					// nearest, so src 200 with dst 64 gives (12800+127)/255 = 50. A dst channel of
					// 255 keeps the src value, and 0 clears it.
					int dr = (((((sv >>> 16) & 0xff)*((dv >>>16) & 0xff)) + 127) / 255);
					int dg = (((((sv >>> 8) & 0xff)*((dv >>>8) & 0xff))+ 127) / 255);
					int db = (((((sv) & 0xff)*((dv) & 0xff)) + 127) / 255);
					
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
