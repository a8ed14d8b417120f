/*
 * Fills each destination pixel inside the clip region from one source pixel, weighted by 255 minus
 * that destination pixel's alpha. Only the destination alpha byte is read, so the destination
 * colour is replaced rather than blended, and each result is packed back into the same slot.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointOut implements IComposer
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

		// Only element 0 is read, so the same source word is applied at every destination pixel.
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
					// The line above leaves fa equal to the destination alpha, so this yields 255
					// - alpha; e.g. alpha 64 gives fa 191.
					fa = fa > 0xff ? 0 : (0xff - fa);

					int da = fa;

					// The low source byte goes to the red position and bits 16..23 to blue; e.g.
					// byte 200 with fa 191 gives 38327/255 = 150.
					int dr = ((((sv & 0xff) * fa) + 0x7f) / 0xff);
					int dg = ((((sv >>> 8 & 0xff) * fa) + 0x7f) / 0xff);
					int db = ((((sv >>> 16 & 0xff) * fa) + 0x7f) / 0xff);

					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

					dstix++;
				}
			}
		}
	}
}
