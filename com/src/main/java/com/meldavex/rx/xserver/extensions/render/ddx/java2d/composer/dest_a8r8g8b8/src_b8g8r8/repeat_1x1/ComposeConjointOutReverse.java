/*
 * Rewrites each destination pixel inside the clip region from its own bytes, each scaled by a
 * factor fb with rounding, and reads no source pixel. Boxes are walked row by row with x2 and y2
 * exclusive, and each result is packed back into the same slot.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointOutReverse implements IComposer
{
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();

		int dstStride = surfaceBuffer.getStorageStride();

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
					// Alpha 0 takes the large constant, alpha 1..254 give more than 255, and alpha
					// 255 gives exactly 255; in each case the next line sets fb to 0.
					int fb = (fbDiv == 0) ? 0x7fffffff : (0xff * 0xff) / fbDiv;
					fb = fb > 255 ? 0 : (0xff - fb);

					// With fb at 0 each byte is (0+127)/255 = 0, so every pixel in the clip is
					// stored as 0.
					int da = (((dv >>> 24) * fb) + 0x7f) / 0xff;
					int dr = (((dv >>> 16 & 0xff) * fb) + 0x7f) / 0xff;
					int dg = (((dv >>> 8 & 0xff) * fb) + 0x7f) / 0xff;
					int db = (((dv & 0xff) * fb) + 0x7f) / 0xff;

					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

					dstix++;
				}
			}
		}
	}
}
