package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_1x1.camask_a8r8g8b8;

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
* This operator depends on the source only through its bit (Sa: 0 or 1)
*
* Note: C promotes sources using zero-extension
*
* Optimized by reverse derivation relative to Porter-Duff.
*/
public class ComposeDisjointInReverse implements IComposer
{
	private final BufferedImage maskImage;

	public ComposeDisjointInReverse(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		// The top bit of the single source pixel is the source alpha, so sv is 0 or 1.
		int sv = ((int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;

		// The mask must be int-backed, with a row stride equal to its width.
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null)
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		for (Box box : dstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			for (int y=dy1; y < dy2; y++)
			{
				int dstix = y * dstStride + dx1;
				// The mask sits at dstX,dstY on the destination, so every clip box must lie within
				// it.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);

				for (int x=dx1; x < dx2; x++, dstix++, maskix++)
				{
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					int fbDiv = dv >>> 24;
					// A zero destination alpha yields MAX_VALUE, so every factor becomes 0 and the
					// pixel is cleared to 0.
					int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * (mv >>> 24)) / fbDiv);
					int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * ((mv >>> 16) & 0xff)) / fbDiv);
					int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * ((mv >>> 8) & 0xff)) / fbDiv);
					int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * ((mv) & 0xff)) / fbDiv);

					// E.g. sv 1, Da 100, Ma 200: 255*55/100 = 140, so fbA = 115. A mask channel of
					// 255 gives 0 and so a factor of 255, which keeps the channel.
					fbA = (fbA > 255) ? 0 : 255 - fbA;
					fbR = (fbR > 255) ? 0 : 255 - fbR;
					fbG = (fbG > 255) ? 0 : 255 - fbG;
					fbB = (fbB > 255) ? 0 : 255 - fbB;

					// Each factor is at most 255, so every result fits in 8 bits without a clamp.
					// The +127 rounds to nearest. E.g. 100 with factor 115 gives 45.
					int da = (((dv >>> 24) * fbA + 127) / 255);
					int dr = (((dv >>> 16) & 0x00ff) * fbR + 127) / 255;
					int dg = (((dv >>> 8) & 0x00ff) * fbG + 127) / 255;
					int db = (((dv) & 0x00ff) * fbB + 127) / 255;

					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
				}
			}
		}
	}
}
