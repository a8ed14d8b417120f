/*
 * Computes the disjoint out rule of a solid source onto an 8-bit alpha surface. The source alpha
 * comes from the top byte of the source's first int. For each byte in the clip boxes, or in the
 * drawable extents when the clip is null, the old value only steers the factor Fa, and the stored
 * byte is the source alpha scaled by Fa.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointOut implements IComposer {

	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();

		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();

		int srcPixel = srcRawStorage[0]; // It's 1x1 repeat.

		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(
					dstPicture.getDrawable().getDrawableExtents());

		for (Box box : dstClipOnSurface) {
			int x1 = box.getX1();
			int y1 = box.getY1();
			int x2 = box.getX2();
			int y2 = box.getY2();
			int dst = -1;

			for (int y = y1; y < y2; y++) {
				int idx = (y * dstStride) + x1;
				for (int x = x1; x < x2; x++, idx++) {

					dst = dstRawStorage[idx];

					int Fa = srcPixel >>> 24;
					// A zero source alpha becomes MAX_VALUE and is capped to 255 below, after
					// which the result is 0 anyway.
					Fa = Fa == 0 ? Integer.MAX_VALUE : (255 * (255 - (dst & 0xFF))) / Fa;
					if (Fa > 255)
						Fa = 255;

					// Example: sa=200, da=100 gives Fa=197 and (200*197+127)/255=155, which is
					// 255-da.
					int after_src_mask = (( (srcPixel >>> 24) * Fa + 127 )) / 255;
					dstRawStorage[idx] = (byte) after_src_mask;
				}
			}
		}

	}
}
