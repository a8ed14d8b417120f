/*
 * Applies an over blend of a one-bit source alpha onto an 8-bit alpha destination. The source's
 * top bit is read once, and the drawable extents stand in when no clip region is given. Every byte
 * inside each clip box is then recomputed in place, with rows running from y1 up to but not
 * including y2, and columns likewise.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeOver implements IComposer
    {
	@Override
	public void compose(Picture srcPicture,
							Picture dstPicture,
							Region dstClipOnSurface,
							int	srcX,
							int	srcY,
							int	dstX,
							int	dstY)
		{
		IDDXDrawable dstSurface = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcSurface = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer dstBuffer = dstSurface.getBuffer();
		byte[]	dstStorage = (byte[]) dstBuffer.getRawStorage();
		int dstStride = dstBuffer.getStorageStride();	// Stride in pixels

		ISurfaceBuffer srcBuffer = srcSurface.getBuffer();
		int[] srcStorage = (int[]) srcBuffer.getRawStorage();
		// Element 0 alone is read, so the source behaves as a single repeated pixel; the shift
		// yields its top bit as 0 or 1.
		int srcA = srcStorage[0] >>> 31;

		if(dstClipOnSurface == null)
			{
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
			}

		for(Box box : dstClipOnSurface)
			{
			int x1 = box.getX1();
			int y1 = box.getY1();
			int x2 = box.getX2();
			int y2 = box.getY2();

			for(int y = y1; y < y2; ++y)
				{
				int dstOffset = (y * dstStride) + x1;
				for(int x = x1; x < x2; ++x)
					{
					// Combine Da and Sa.
					byte Da = dstStorage[dstOffset];
					// The factor is 0 when the source bit is set and 255 when it is clear.
					int srcfactor = 255 - ((srcA * 255));
					// With srcA 1 the sum is (0 + 65025 + 127) / 255 = 255, fully opaque; with
					// srcA 0 it is (255 * Da + 127) / 255, which returns Da.
					int red = ((srcfactor * (Da & 0xff)) + (255 * (srcA * 255)) + 127) / 255;
					// Keeps the stored value within 0..255 before the narrowing byte cast.
					if (red > 0xff) red =0xff;
					dstStorage[dstOffset] = (byte) red;

					// Advance to next pixel
					dstOffset += 1;
					}
				}
			}
		}
	}
