/*
 * Multiplies the red, green and blue of every destination pixel in the clip by the alpha byte of a
 * 1x1 A8 source, rounding to nearest, and writes the packed result back with a zero top byte.
 * Alpha 255 leaves colours unchanged and alpha 0 makes them black. Rows are walked box by box
 * using the buffer's stride.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointInReverse implements IComposer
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

					int fbDiv = 255;
					// 255 times the unsigned alpha, divided by 255, is the alpha itself, at most
					// 255, so the clamp below leaves it as it is.
					int fb = 255 * (sv & 0xff) / fbDiv;
					if (fb > 255) {
						fb = 255;
					}
					// Rounded product: alpha 32 and a channel of 255 give (255*32+127)/255 = 32.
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
