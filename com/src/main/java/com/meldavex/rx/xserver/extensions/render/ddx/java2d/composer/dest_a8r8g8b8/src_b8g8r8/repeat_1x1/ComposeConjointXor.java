/*
 * Combines one source pixel, the first element of the source storage, with each destination pixel
 * inside the clip region, using a source weight fa and a destination weight fb, both taken from
 * the destination alpha. Each byte is the rounded weighted sum, clamped to 255, packed back into
 * the same slot.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointXor implements IComposer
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
					// The line above leaves fa equal to the destination alpha, so fa = 255 -
					// alpha; e.g. alpha 64 gives 191.
					fa = fa > 0xff ? 0 : (0xff - fa);

					int fbDiv = dv >>> 24;
					int fb = (fbDiv == 0) ? 0x7fffffff : (0xff * 0xff) / fbDiv;
					// fb ends at 0 for every alpha: 0 and 1..254 exceed 255 and map to 0, and 255
					// gives 255 - 255.
					fb = fb > 255 ? 0 : (0xff - fb);

					// With fb at 0 this is (255*fa+127)/255 = fa, so the new alpha is 255 minus
					// the old one.
					int da = (0xff * fa + (((dv >>> 24) * fb) + 0x7f)) / 0xff;
					if (da > 255) da = 255; // da > 0xff ? 0xff : da;

					// Only the source term remains; e.g. source byte 200 with fa 191 gives
					// 38327/255 = 150, and the destination colour is dropped.
					int dr = ((((sv & 0xff) * fa) + ((dv >>> 16 & 0xff) * fb) + 0x7f) / 0xff);
					if (dr > 255) dr = 255;

					int dg = ((((sv >>> 8 & 0xff) * fa) + ((dv >>> 8 & 0xff) * fb) + 0x7f) / 0xff);
					if (dg > 255) dg = 255;

					int db = ((((sv >>> 16 & 0xff) * fa) + ((dv & 0xff) * fb) + 0x7f) / 0xff);
					if (db > 255) db = 255;

					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

					dstix++;
				}
			}
		}
	}
}
