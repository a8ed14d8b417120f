/*
 * Replaces the alpha byte of each destination pixel in the clip with one repeated 8-bit source
 * value, keeping red, green and blue as they were. Source coordinates are not used, because a
 * single source byte covers every pixel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeAlphaCopy implements IComposer {
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();

		// Masking with 255 below reads this signed byte as unsigned, so a stored -1 becomes alpha
		// 255.
		byte sv = srcRawStorage[0];

		/* Process Repeat_1x1 */

		if (dstClipOnSurface == null)
		{
			// Without a clip region, the whole destination drawable is rewritten.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		for(Box box: dstClipOnSurface)
		{
			int dx1 = box.getX1(), dy1 = box.getY1(), dx2 = box.getX2(), dy2 = box.getY2();

			for (int y = dy1; y < dy2; ++y) {
	
				int dstix = y * dstStride + dx1;
	
				for (int x = dx1; x < dx2; ++x) {
					// Destination color
					int dv = dstRawStorage[dstix];
	
					// Source alpha
					int da = (sv & 255);
	
					// Destination color channels
					int dr = (dv >>> 16) & 0xFF, dg = (dv >>> 8) & 0xFF, db = dv & 0xFF;
	
					// The old destination alpha is dropped, not blended: the new top byte is the
					// source value whatever the pixel held before.
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
	
					++dstix;
				}
			}
		}
	}
}
