/*
 * Applies an out-reverse blend to an 8-bit alpha destination, using one source pixel whose top bit
 * serves as the source alpha. The source bit is read once. Then every box of the clip region, or
 * of the whole drawable when no clip is passed, is walked row by row, and each destination byte is
 * scaled by the inverse of that alpha.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeOutReverse implements IComposer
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
		// Only element 0 of the source is read, so it acts as one repeated pixel; the unsigned
		// shift leaves just its top bit, 0 or 1.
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
				// The stride is counted in pixels, which equals bytes here because each
				// destination pixel is one byte.
				int dstOffset = (y * dstStride) + x1;
				for(int x = x1; x < x2; ++x)
					{
					// Combine Da and Sa.
					byte Da = dstStorage[dstOffset];
					// With srcA 1 the factor is 0 and the byte is cleared; with srcA 0 it is 255,
					// so Da 200 gives (51000 + 127) / 255 = 200, unchanged.
					int srcfactor = 255 - (srcA * 255);
					int red = (((Da & 0xff) * srcfactor + 127) / 255);
					dstStorage[dstOffset] = (byte) red;

					// Advance to next pixel
					dstOffset += 1;
					}
				}
			}
		}
	}
