/*
 * Sets every destination pixel inside the clip region to zero, the packed value for black with a
 * zero top byte, without reading the source picture. The clip falls back to the drawable's full
 * extents when none is given.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeClear implements IComposer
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
			// Rows run from y1 up to but not including y2. Each row starts at y * stride + x1
			// because the buffer holds one int per pixel, laid out row after row.
			for (int y = dy1; y < dy2; ++y) {
				int dstix = y * dstStride + dx1;
				for (int x = dx1; x < dx2; ++x) {
					dstRawStorage[dstix] = 0;
					++dstix;
				}
			}
		}
	}
}
