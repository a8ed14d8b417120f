/*
 * Rewrites each destination pixel inside the clip region by unpacking its red, green and blue
 * bytes and packing them back, which keeps the colour while leaving the top byte of every written
 * int zero. Pixels are 32-bit ints in one array, laid out row after row using the buffer's stride.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeAdd implements IComposer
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
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int dstRawStorage[] =
			(int[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		// A null clip means the whole drawable, so a region is built from the drawable's extents.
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
			// Box edges x2 and y2 are exclusive, so a box with x1 equal to x2 writes nothing.
			for (int y = dy1; y < dy2; ++y) {
				// The index starts each row at y * stride + x1 and then moves one int per column.
				int dstix = y * dstStride + dx1;
				for (int x = dx1; x < dx2; ++x) {
					final int dv = dstRawStorage[dstix];
					final int dr = dv >>> 16 & 0xff;
					final int dg = dv >>> 8 & 0xff;
					final int db = dv & 0xff;
					dstRawStorage[dstix] = dr << 16 | dg << 8 | db;
					++dstix;
				}
			}
		}
	}
}
