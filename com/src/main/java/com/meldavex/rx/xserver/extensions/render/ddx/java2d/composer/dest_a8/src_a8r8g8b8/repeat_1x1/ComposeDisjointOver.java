/*
 * Computes the disjoint over rule of a solid source onto an 8-bit alpha surface. The source alpha
 * is the top byte of the source's first int. Inside the clip boxes, or the drawable extents when
 * none are given, each byte becomes the source alpha plus the destination alpha scaled by a factor
 * Fb, rounded and capped at 255.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointOver implements IComposer {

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
					// Fb is min(255, 255*(255-sa)/da), and a zero destination alpha saturates it.
					Fb = Fb == 0 ? Integer.MAX_VALUE : (255 * (255 - (srcPixel >>> 24))) / Fb;
					if (Fb > 255)
						Fb = 255;

					// Example: sa=50, da=100 gives Fb=255 and (12750+25500+127)/255=150, the plain
					// sum; with sa=0 the byte keeps its value.
					int after_src_mask = ( (255 * (srcPixel >>> 24)) + ((dst & 0xFF) * Fb) + 127) / 255;
					// Keeps the value inside one unsigned byte before the narrowing cast.
					if (after_src_mask > 255)
						after_src_mask = 255;

					dstRawStorage[idx] = (byte) after_src_mask;
				}
			}
		}

	}
}
