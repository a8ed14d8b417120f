/*
 * Copies a 24-bit source into a 32-bit ARGB destination, making every written pixel opaque and
 * ignoring what the destination held. The method gets both surfaces' int arrays and strides. With
 * no clip it falls back to the destination's extents. It moves a negative source origin onto the
 * destination, and trims each clip box to the source rectangle mapped into destination
 * coordinates. Only pixels inside the trimmed boxes are written.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeSrc implements IComposer
{
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer sb = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])sb.getRawStorage();
		int dstStride = sb.getStorageStride();

		sb = srcOwner.getBuffer();
		int[] srcRawStorage = (int[])sb.getRawStorage();
		int srcStride = sb.getStorageStride();

		if (dstClipOnSurface == null)
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// Moving a negative source origin onto the destination keeps dstX - srcX fixed. For srcY
		// -3 and dstY 4, the result is srcY 0 and dstY 7.
		if (srcX < 0)
		{
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0)
		{
			dstY -= srcY;
			srcY = 0;
		}

		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		// srcX2 and srcY2 are the source's exclusive right and bottom edges, including the surface
		// translation.
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		int toDestX = (dstX - srcX);
		int toDestY = (dstY - srcY);

		for (Box box : dstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// Lower clamps start at the destination position of source column or row 0 after the
			// shift. Upper clamps stop at the mapped right or bottom edge.
			if (dx1 < srcX + toDestX)
			{
				dx1 = srcX + toDestX;
			}
			if (dy1 < srcY + toDestY)
			{
				dy1 = srcY + toDestY;
			}
			if (dx2 > srcX2 + toDestX)
			{
				dx2 = srcX2 + toDestX;
			}
			if (dy2 > srcY2 + toDestY)
			{
				dy2 = srcY2 + toDestY;
			}

			for (int y = dy1; y < dy2; ++y)
			{
				// Both indexes then advance together along the row.
				int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
				int dstix = (y * dstStride) + dx1;

				for (int x = dx1; x < dx2; ++x, ++srcix, ++dstix)
				{
					int sv = srcRawStorage[srcix];

					int dr = (sv >>> 16) & 0xff;
					int dg = (sv >>> 8) & 0xff;
					int db = sv & 0xff;
					
					// The source's top byte is dropped and alpha is set to 0xff. Source 0x00123456
					// is written as 0xFF123456.
					dstRawStorage[dstix] = (0xff << 24) | (dr << 16) | (dg << 8) | db;
				}
			}
		}
	}
}
