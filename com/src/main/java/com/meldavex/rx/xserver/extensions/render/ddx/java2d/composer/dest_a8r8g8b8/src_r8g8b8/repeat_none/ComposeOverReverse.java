/*
 * Replaces a 32-bit ARGB destination with a 24-bit source underneath existing destination content,
 * so the source only shows where destination coverage is missing. The method reads the raw int
 * arrays and strides of both surfaces. With no clip it uses the destination's whole extents. It
 * then trims each clip box to the source bounds mapped into destination space, and blends pixels
 * in place row by row.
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

public class ComposeOverReverse implements IComposer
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

		// A negative source origin moves the destination origin by the same amount, so the offset
		// between them stays the same. For srcX -5 and dstX 10, srcX becomes 0 and dstX 15, and
		// destination column 15 then maps to source column 0.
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
		// Adding toDestX or toDestY turns a source coordinate into a destination coordinate.
		// Subtracting it maps back, as the srcix computation does.
		int toDestX = (dstX - srcX);
		int toDestY = (dstY - srcY);

		for (Box box : dstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// These clamps keep the box within source columns srcX..srcX2 and rows srcY..srcY2. A
			// box that ends up empty or inverted skips both loops.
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

					// fa is the coverage the destination still lacks, so da is 255 here. Each
					// channel is the destination value plus the source value scaled by fa,
					// rounded. For destination alpha 128 (fa 127), source red 200 and destination
					// red 50: (25400 + 12750 + 127) / 255 = 150.
					int fa = 0xff - (dv >>> 24);
					int da = fa + (dv >>> 24);
					if (da > 0xff) da = 0xff;
					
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
