/*
 * Walks each box of the destination clip, clamped to the area the source picture maps onto, and
 * rewrites every destination pixel from its own red, green and blue bytes in bits 16-23, 8-15 and
 * 0-7. The repacked value keeps those three bytes and leaves bits 24-31 zero. The source's bits
 * are never read; only its size and surface translation bound the touched area. A null clip is
 * replaced by the whole destination drawable first.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeAdd implements IComposer
{
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		// Get Surface Buffers
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// The destination storage holds one int per pixel, and dstStride counts ints per row, so
		// pixel (x, y) sits at index y * dstStride + x.
		int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		// Create regions if null
		if (dstClipOnSurface == null)
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// Fix offsets
		if (srcX < 0)
		{
			// Moving a negative source origin to zero shifts the destination by the same amount,
			// so the offset between them is unchanged: srcX = -3, dstX = 10 gives srcX = 0, dstX =
			// 13, and toDestX is 13 either way.
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0)
		{
			dstY -= srcY;
			srcY = 0;
		}

		// srcPicture extents
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

		// Perform Composition
		for (Box box : dstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// Check boundaries
			if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
			if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
			if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
			if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

			// Iterate dstY & srcY
			for (int y = dy1; y < dy2; y++)
			{
				// Iterate dstX & srcX
				int dstix = (y * dstStride) + dx1;
				for (int x = dx1; x < dx2; x++)
				{
					// Get dstV
					int dv = dstRawStorage[dstix];
					int dr = (dv >>> 16) & 0xFF, dg = (dv >>> 8) & 0xFF, db = dv & 0xFF;

					// Update
					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db);

					// Increment in X
					dstix++;
				}
			}
		}
	}
}
