/*
 * Paints one source pixel, the first element of the source storage, onto each destination pixel
 * inside the clip region, adding the destination bytes weighted by fb. Each box is walked row by
 * row from index y*stride+x1, with x2 and y2 exclusive, and each byte is clamped to 255 before
 * being packed back in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointOver implements IComposer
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

					int fbDiv = dv >>> 24;
					int fb = (fbDiv == 0) ? 0x7fffffff : (0xff * 0xff) / fbDiv;
					// Alpha 0 and 1..254 give more than 255 and map to 0, while alpha 255 gives
					// 255 - 255, so fb is 0 for every pixel.
					fb = fb > 255 ? 0 : (0xff - fb);

					// With fb at 0 this is (65025+127)/255 = 255, so the stored alpha is opaque.
					int da = (0xff * 0xff + (((dv >>> 24) * fb) + 0x7f)) / 0xff;
					if (da > 255) da = 255; // da > 0xff ? 0xff : da;

					// Each colour becomes (255*s+127)/255 = s; the low source byte lands in the
					// red position and bits 16..23 in blue.
					int dr = ((0xff * (sv & 0xff) + ((dv >>> 16 & 0xff) * fb) + 0x7f) / 0xff);
					if (dr > 255) dr = 255;

					int dg = ((0xff * (sv >>> 8 & 0xff) + ((dv >>> 8 & 0xff) * fb) + 0x7f) / 0xff);
					if (dg > 255) dg = 255;

					int db = ((0xff * (sv >>> 16 & 0xff) + ((dv & 0xff) * fb) + 0x7f) / 0xff);
					if (db > 255) db = 255;

					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

					dstix++;
				}
			}
		}
	}
}
