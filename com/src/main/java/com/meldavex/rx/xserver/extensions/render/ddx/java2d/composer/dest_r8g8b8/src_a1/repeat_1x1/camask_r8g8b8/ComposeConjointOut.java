/*
 * Sets to zero each destination pixel that falls inside the clip region, so the result holds no
 * color and a zero top byte. compose reads the destination's int storage and row stride,
 * substitutes the drawable's full extents for a null clip, then scans each clip box with a
 * destination index and a mask index that advance in step.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointOut implements IComposer
{
	private final BufferedImage maskImage;

	public ComposeConjointOut(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null)
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		for (Box box : dstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			for (int y = dy1; y < dy2; y++)
			{
				// Box edges x2 and y2 are exclusive, and dstStride counts ints per row, so row y
				// starts at y * dstStride.
				int dstix = y * dstStride + dx1;
				// Mask coordinates are surface coordinates minus (dstX, dstY); a box reaching
				// outside the mask gives an out-of-range index.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);

				for (int x = dx1; x < dx2; x++)
				{
					int mv = maskRawStorage[maskix];
					// the destination pixel is cleared
					dstRawStorage[dstix] = 0;

					dstix++;
					maskix++;
				}
			}
		}
	}
}
