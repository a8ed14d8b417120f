/*
 * Writes zero into every destination pixel inside the clip region, giving black with a zero top
 * byte whatever the destination held. It reads the alpha byte of a 1x1 A8 source and derives a
 * clamped factor fa from it for each pixel, but the stored value does not depend on that alpha.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointIn implements IComposer
{

	public void compose(
		final Picture srcPicture,
		final Picture dstPicture,
		Region dstClipOnSurface,
		final int srcX,
		final int srcY,
		final int dstX,
		final int dstY)
	{
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final byte[] srcRawStorage = (byte[])srcBuffer.getRawStorage();

		// The 1x1 source repeats, so its single alpha value applies to every pixel.
		final byte sv = srcRawStorage[0];

		// A null clip falls back to the drawable's full extents.
		if (dstClipOnSurface == null) {
			dstClipOnSurface =
				RegionFactory.getInstance().createRegion(
					dstPicture.getDrawable().getDrawableExtents());
		}

		for (final Box box : dstClipOnSurface) {
			final int dx1 = (int)box.getX1();
			final int dy1 = (int)box.getY1();
			final int dx2 = (int)box.getX2();
			final int dy2 = (int)box.getY2();
			for (int y = dy1; y < dy2; ++y) {
				int dstix = y * dstStride + dx1;
				for (int x = dx1; x < dx2; ++x) {
					final int faDiv = sv & 0xff;
					// Alpha zero picks Integer.MAX_VALUE so nothing is divided by zero. Every
					// result above 255, such as 65025/100 = 650 for alpha 100, clamps to 255.
					int fa = faDiv == 0 ? Integer.MAX_VALUE : 255 * 255 / faDiv;
					if (fa > 255) {
						fa = 255;
					}
					dstRawStorage[dstix] = 0;
					++dstix;
				}
			}
		}
	}
}
