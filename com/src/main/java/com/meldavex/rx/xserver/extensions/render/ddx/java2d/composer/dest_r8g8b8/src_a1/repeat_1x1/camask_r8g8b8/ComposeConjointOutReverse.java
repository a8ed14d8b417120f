package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Each destination channel is multiplied by the inverse of the source bit times the matching mask
 * channel over 255, with rounding. The top byte of every written pixel comes out zero.
 */
public class ComposeConjointOutReverse implements IComposer
{
	private final BufferedImage maskImage;

	public ComposeConjointOutReverse(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		// Mask rows are taken as exactly getWidth() ints apart, so the mask raster must have no
		// row padding.
		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null)
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// The top bit of the single source pixel is the source alpha, so sv is 0 or 1, and each
		// channel's source alpha is sv times its mask channel.
		final int sv = ((int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;
		for (Box box : dstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			for (int y = dy1; y < dy2; y++)
			{
				int dstix = y * dstStride + dx1;
				// The mask pixel for (x, y) is at (x - dstX, y - dstY), so every clip box must lie
				// within the mask.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);

				for (int x = dx1; x < dx2; x++)
				{
					int dv = dstRawStorage[dstix];
					int mv = sv * maskRawStorage[maskix];

					// calculate factor b for color channel
					int fbDiv = 255;
					// Each factor starts equal to its mask channel. For example, m=128 gives
					// (32640+127)/255 = 128.
					int fbR = (255 * ((mv >>> 16) & 0xFF) + fbDiv / 2) / fbDiv;
					int fbG = (255 * ((mv >>> 8) & 0xFF) + fbDiv / 2) / fbDiv;
					int fbB = (255 * (mv & 0xFF) + fbDiv / 2) / fbDiv;

					// This inverts the factor. m=0 gives 255 and keeps the channel, m=255 gives 0
					// and clears it, and m=128 gives 127.
					fbR = fbR > 255 ? 0 : 255 - fbR;
					fbG = fbG > 255 ? 0 : 255 - fbG;
					fbB = fbB > 255 ? 0 : 255 - fbB;

					// calculate result color components
					int dr = ((dv >>> 16) & 0xFF) & 0xFF;
					// For example, d=200 with factor 127 gives (25400+127)/255 = 100.
					dr = (dr * fbR + fbDiv / 2) / fbDiv;

					int dg = ((dv >>> 8) & 0xFF);
					dg = (dg * fbG + fbDiv / 2) / fbDiv;

					int db = (dv) & 0xFF;
					db = (db * fbB + fbDiv / 2) / fbDiv;

					dstRawStorage[dstix] = dr << 16 | dg << 8 | db;

					dstix++;
					maskix++;
				}
			}
		}
	}
}
