/*
 * Composes a 24-bit source into a 32-bit ARGB destination so the result keeps source colour only
 * where the destination had no coverage. After the shared setup, clip fallback and negative-origin
 * shift, each clip box is trimmed to the mapped source area. Each pixel is then overwritten by
 * source colour scaled by the destination's missing alpha. That alpha becomes the new destination
 * alpha.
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

public class ComposeXor implements IComposer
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

		// Moving negative source coordinates onto dstX and dstY leaves toDestX and toDestY
		// unchanged, so later clamps start at source pixel 0.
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
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		// A destination coordinate minus these offsets gives the matching source coordinate.
		int toDestX = (dstX - srcX);
		int toDestY = (dstY - srcY);

		for (Box box : dstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// Trimming to the mapped source rectangle keeps srcix within the source's width and
			// height.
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
				int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
				int dstix = (y * dstStride) + dx1;

				for (int x = dx1; x < dx2; ++x, ++srcix, ++dstix)
				{
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];

					//	The source is opaque, so the destination contributes nothing.
					//
					int fa = 0xff - (dv >>> 24);
					// A fully opaque destination pixel gives fa 0 and becomes 0. A fully
					// transparent one gives fa 255 and takes the source colour at alpha 255.
					int da = fa;

					// The +127 rounds the scaled channel. Source red 200 with fa 128 gives (25600
					// + 127) / 255 = 100.
					int dr = (((((sv >>> 16) & 0xff) * fa) + ((0)) + 127)) / 255;
					int dg = ((((sv >>> 8) & 0xff) * fa) + ((0) + 127)) / 255;
					int db = (((sv & 0xff) * fa) + ((0) + 127)) / 255;
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
				}
			}
		}
	}
}
