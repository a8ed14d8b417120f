/*
 * Scales each destination pixel in the clip by a factor picked from one bit of the source: the top
 * bit of the first int in its buffer. When that bit is clear, the three low channels keep their
 * values; when it is set, they all become zero. Either way, the top byte of each written pixel is
 * zero.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeAtop implements IComposer {
	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture,
			final Region dstClipOnSurface, final int srcX, final int srcY, final int dstX,
			final int dstY) {
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		// Only element 0 of the source is read, so its buffer must be an int array with at least
		// one element. The unsigned shift leaves 0 or 1, so 0x80000000 gives 1.
		int sv = srcRawStorage[0];
		sv = sv >>> 31;

		Region dstClipOnSurface2 = dstClipOnSurface;
		if(dstClipOnSurface2 == null) {
			// A null clip falls back to the full extents of the destination drawable.
			dstClipOnSurface2 = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		for(final Box box : dstClipOnSurface2) {
			final int dx1 = box.getX1();
			final int dy1 = box.getY1();
			final int dx2 = box.getX2();
			final int dy2 = box.getY2();
			//for each spot in the clip region
			for(int y = dy1; y < dy2; ++y) {
				// Row start is y times stride plus x1, and x2 is exclusive.
				int dstix = y * dstStride + dx1;
				//For each pixel in the row
				for(int x = dx1 ; x < dx2; ++x) {
					final int dv = dstRawStorage[dstix];
					// fb is 255 when the bit is 0 and 0 when the bit is 1.
					final int fb = 255 - sv * 255;
					// Rounded scaling (c*fb+127)/255: with fb 255, c = 200 gives 51127/255 = 200;
					// with fb 0, every channel gives 127/255 = 0.
					final int dr = ((((dv & 0xff)) * fb + 127) / 255);
					final int dg = ((((dv >>> 8) & 0xff)) * fb + 127) / 255;
					final int db = ((((dv >>> 16) & 0xff)) * fb + 127) / 255;
					
					dstRawStorage[dstix] = ((db << 16) | (dg << 8) | (dr));
					++dstix;
			   }
		   }
	   }
	}
}
