/*
 * Rewrites each destination pixel in the clip region, keeping its red, green and blue bytes and
 * zeroing its top byte. compose fetches the destination's int storage and stride plus the mask's
 * packed ints, replaces a null clip with the drawable's extents, and scans each clip box row by
 * row, advancing a destination index and a mask index together; mask coordinates are surface
 * coordinates minus (dstX, dstY).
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

public class ComposeConjointOverReverse implements IComposer
{
	private final BufferedImage maskImage;

	public ComposeConjointOverReverse(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		// The cast requires an int-packed mask image; any other data buffer type throws here.
		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null)
		{
			// With no clip, the drawable's extents become the clip, so the whole drawable is
			// rewritten.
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
				int dstix = y * dstStride + dx1;
				// With dstX 3, dstY 1, mask width 8 and a box starting at (5, 4), this is 3 * 8 +
				// 2 = 26.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);

				for (int x = dx1; x < dx2; x++)
				{
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					int faDivR = (mv >>> 16) & 0xFF;
					int faDivG = (mv >>> 8) & 0xFF;
					int faDivB = mv & 0xFF;

					int faR = (faDivR == 0) ? Integer.MAX_VALUE : (255 * 255 + faDivR / 2) / faDivR;
					int faG = (faDivG == 0) ? Integer.MAX_VALUE : (255 * 255 + faDivG / 2) / faDivG;
					int faB = (faDivB == 0) ? Integer.MAX_VALUE : (255 * 255 + faDivB / 2) / faDivB;

					faR = faR > 255 ? 0 : 255 - faR;
					faG = faG > 255 ? 0 : 255 - faG;
					faB = faB > 255 ? 0 : 255 - faB;

					// calculate result color components
					int dr = ((dv >>> 16) & 0xFF) & 0xFF;
					int dg = ((dv >>> 8) & 0xFF);
					int db = (dv) & 0xFF;

					// Only the low 24 bits survive, so 0x80123456 is written back as 0x00123456.
					dstRawStorage[dstix] = dr << 16 | dg << 8 | db;

					dstix++;
					maskix++;
				}
			}
		}
	}
}
