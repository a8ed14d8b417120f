/*
 * Composes a 24-bit source into a 32-bit ARGB destination by adding source colour only up to the
 * coverage the destination has left. Setup, clip fallback and negative-origin shifting match the
 * other composers. Each clip box is trimmed to the mapped source rectangle. Each pixel inside it
 * is then blended in place, using the destination's current alpha to decide how much source colour
 * is added.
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

public class ComposeSaturate implements IComposer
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

		// Shifting dstX by the same amount as srcX keeps toDestX unchanged. The only effect is
		// that source columns below 0 are excluded by the later clamp.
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
		// toDestX and toDestY convert source coordinates to destination coordinates. They are used
		// both to clamp the box and to locate the source pixel for each destination pixel.
		int toDestX = (dstX - srcX);
		int toDestY = (dstY - srcY);

		for (Box box : dstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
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
				// Strides are counted in ints, so a row start is y times stride. The source row
				// and column are the destination ones minus the offsets.
				int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
				int dstix = (y * dstStride) + dx1;

				for (int x = dx1; x < dx2; ++x, ++srcix, ++dstix)
				{
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];

					//	The source has no alpha channel, so it is treated as opaque.
					//
					int fa = (255 * (255 - (dv >>> 24))) / 255;
					if (fa > 255) fa = 255;

					// fa equals 255 minus the destination alpha, so da adds back to 255. For
					// destination alpha 64, fa is 191.
					int da = fa + (dv >>> 24);
					if (da > 0xff) da = 0xff;
					
					// Multiplying the destination channel by 255 before the shared divide keeps it
					// intact, and the +127 rounds the source share. Destination green 10, source
					// green 255, fa 191 gives (48705 + 2550 + 127) / 255 = 201.
					int dr = ((((sv >>> 16) & 0xff) * fa) + ((255 * ((dv >>> 16) & 0xff)) + 127)) / 255;
					if (dr > 0xff) dr = 0xff;
					
					int dg = ((((sv >>> 8) & 0xff) * fa) + ((255 * ((dv >>> 8) & 0xff)) + 127)) / 255;
					if (dg > 0xff) dg = 0xff;
					
					int db = (((sv & 0xff) * fa) + ((255 * (dv & 0xff)) + 127)) / 255;
					if (db > 0xff) db = 0xff;
					
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
				}
			}
		}
	}
}
