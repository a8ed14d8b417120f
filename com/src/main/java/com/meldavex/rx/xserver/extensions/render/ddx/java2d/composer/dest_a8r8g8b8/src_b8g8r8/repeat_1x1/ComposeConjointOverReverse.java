/*
 * Blends one source pixel, the first element of the source storage, under each destination pixel
 * inside the clip region. Destination bytes keep full weight and source bytes are added with
 * weight 255 minus the destination alpha; sums are clamped to 255 per byte before being packed
 * back in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointOverReverse implements IComposer
{
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();

		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();

		int sv = srcRawStorage[0];

		if (dstClipOnSurface == null) /* fill the whole buffer */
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
				int dstix = (y * dstStride) + dx1;

				for (int x = dx1; x < dx2; x++)
				{
					int dv = dstRawStorage[dstix];

					int fa = ((0xff * (dv >>> 24)) / 0xff);
					// The line above leaves fa equal to the destination alpha, so fa becomes 255 -
					// alpha; e.g. alpha 128 gives 127.
					fa = fa > 0xff ? 0 : (0xff - fa);

					// fa plus alpha is 255 for every pixel, so the clamp leaves the alpha at 255.
					int da = fa + (dv >>> 24);
					if (da > 255) da = 255; // da > 0xff ? 0xff : da;

					// E.g. source byte 200, fa 127 and destination byte 100 give
					// (25400+25500+127)/255 = 200; with alpha 0 and both bytes 255 the sum reaches
					// 510, which the clamp cuts to 255.
					int dr = ((((sv & 0xff) * fa) + 0xff * ((dv >>> 16) & 0xff) + 0x7f) / 0xff);
					if (dr > 255) dr = 255;

					int dg = ((((sv >>> 8 & 0xff) * fa) + 0xff * ((dv >>> 8) & 0xff) + 0x7f) / 0xff);
					if (dg > 255) dg = 255;

					int db = ((((sv >>> 16 & 0xff) * fa) + 0xff * (dv & 0xff) + 0x7f) / 0xff);
					if (db > 255) db = 255;

					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

					dstix++;
				}
			}
		}
	}
}
