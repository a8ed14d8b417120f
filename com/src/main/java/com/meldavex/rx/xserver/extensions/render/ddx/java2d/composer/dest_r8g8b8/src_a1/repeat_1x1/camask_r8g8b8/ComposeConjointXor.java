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
public class ComposeConjointXor implements IComposer
{
	private final BufferedImage maskImage;

	public ComposeConjointXor(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		// The cast requires an int-backed mask raster whose rows are exactly getWidth() ints
		// apart.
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

					int faDivR = (mv >>> 16) & 0xFF;
					int faDivG = (mv >>> 8) & 0xFF;
					int faDivB = mv & 0xFF;

					// A zero mask channel takes MAX_VALUE instead of dividing by zero, which the
					// next step turns into 0.
					int faR = (faDivR == 0) ? Integer.MAX_VALUE : (255 * 255 + faDivR / 2) / faDivR;
					int faG = (faDivG == 0) ? Integer.MAX_VALUE : (255 * 255 + faDivG / 2) / faDivG;
					int faB = (faDivB == 0) ? Integer.MAX_VALUE : (255 * 255 + faDivB / 2) / faDivB;

					faR = faR > 255 ? 0 : 255 - faR;
					faG = faG > 255 ? 0 : 255 - faG;
					faB = faB > 255 ? 0 : 255 - faB;

					// calculate factor b for color channel
					int fbDiv = 255;
					// Each factor starts equal to its mask channel. For example, m=200 gives
					// (51000+127)/255 = 200.
					int fbR = (255 * ((mv >>> 16) & 0xFF) + fbDiv / 2) / fbDiv;
					int fbG = (255 * ((mv >>> 8) & 0xFF) + fbDiv / 2) / fbDiv;
					int fbB = (255 * (mv & 0xFF) + fbDiv / 2) / fbDiv;

					// The inverted factor is 255 for mask 0, which keeps the channel, and 0 for
					// mask 255, which clears it. For example, m=200 gives 55.
					fbR = fbR > 255 ? 0 : 255 - fbR;
					fbG = fbG > 255 ? 0 : 255 - fbG;
					fbB = fbB > 255 ? 0 : 255 - fbB;

					// calculate result color components
					int dr = ((dv >>> 16) & 0xFF) & 0xFF;
					// For example, d=255 with factor 55 gives (14025+127)/255 = 55.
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
