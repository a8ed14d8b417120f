/*
 * Scales each destination pixel in the clip by 255 minus the alpha byte of a 1x1 A8 source, with
 * rounding, and repacks red, green and blue into an int whose top byte is zero. For each pixel it
 * also derives a clamped factor fa from the alpha, while fb alone sets the written colour.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointAtop implements IComposer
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
					final int dv = dstRawStorage[dstix];
					final int faDiv = sv & 0xff;
					// Alpha zero takes the Integer.MAX_VALUE branch, so there is no division by
					// zero. That value, like any quotient above 255 (alpha 64 gives 65025/64 =
					// 1016), is clamped to 255.
					int fa = faDiv == 0 ? Integer.MAX_VALUE : 255 * 255 / faDiv;
					if (fa > 255) {
						fa = 255;
					}
					int fbDiv = 255;
					// Dividing 255 times alpha by 255 gives back the alpha itself, so fb never
					// exceeds 255 and the next line yields 255 minus alpha. For example, alpha 64
					// scales channels by 191.
					int fb = 255 * (sv & 0xff) / fbDiv;
					fb = fb > 255 ? 0 : 255 - fb;
					final int dr = ((dv >>> 16 & 0xff) * fb + 127) / 255;
					final int dg = ((dv >>> 8 & 0xff) * fb + 127) / 255;
					final int db = ((dv & 0xff) * fb + 127) / 255;
					dstRawStorage[dstix] = dr << 16 | dg << 8 | db;
					++dstix;
				}
			}
		}
	}
}
