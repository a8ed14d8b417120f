/*
 * Computes the disjoint out-reverse rule of a solid source onto an 8-bit alpha surface, keeping
 * the part of each destination alpha that the source does not cover. The source alpha is the top
 * byte of the source's first int. The clip boxes, or the drawable extents when the clip is null,
 * are scanned row by row, and each byte is replaced by itself times a factor Fb.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointOutReverse implements IComposer {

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
					int Fb = dst & 0xFF;
					// With da=0 the factor saturates to 255 and the byte stays 0.
					Fb = Fb == 0 ? Integer.MAX_VALUE : (255 * (255 - (srcPixel >>> 24))) / Fb;
					if (Fb > 255)
						Fb = 255;

					// Example: sa=100, da=200 gives Fb=197 and (200*197+127)/255=155, which is
					// 255-sa.
					int after_src_mask = (( (dst & 0xFF) * Fb + 127 )) / 255;
					dstRawStorage[idx] = (byte) after_src_mask;
				}
			}
		}

	}
}
