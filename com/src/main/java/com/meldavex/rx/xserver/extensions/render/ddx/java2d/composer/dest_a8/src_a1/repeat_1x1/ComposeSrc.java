/*
 * Applies a source blend to an 8-bit alpha destination. Every byte inside the clip is replaced by
 * the source alpha expanded to 0 or 255, and the earlier destination value is not read. The
 * source's top bit is fetched once before the clip boxes are walked row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeSrc implements IComposer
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
		// Only element 0 is read, so the source acts as one repeated pixel, and the unsigned shift
		// leaves its top bit as 0 or 1.
		int srcA = srcStorage[0] >>> 31;

		if(dstClipOnSurface == null)
			{
			// Without a clip, the whole drawable extent becomes the region, so the entire
			// destination is overwritten.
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
				// The stride is in pixels, which is also bytes here because the destination holds
				// one byte per pixel.
				int dstOffset = (y * dstStride) + x1;
				for(int x = x1; x < x2; ++x)
					{
					// Replace Da with Sa.
					int alpha = srcA * 255;
					// 255 casts to the byte -1, which reads back as 255 once masked with 0xff.
					dstStorage[dstOffset] = (byte) alpha;

					// Advance to next pixel
					dstOffset += 1;
					}
				}
			}
		}
	}
