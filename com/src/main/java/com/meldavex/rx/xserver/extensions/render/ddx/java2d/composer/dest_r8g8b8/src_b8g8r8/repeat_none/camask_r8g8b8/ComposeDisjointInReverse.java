/*
 * Scales each r8g8b8 destination pixel in place by a per-channel r8g8b8 mask, so each channel
 * becomes destination times mask over 255, rounded. No source pixels are read. The source picture
 * only sets the area: the destination clip boxes are cut to where the source, placed at the
 * destination offset, would cover. The mask is aligned with dstX, dstY and is stepped alongside
 * the destination index along each row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_none.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointInReverse implements IComposer
{

	/**
	 * Mask whose channels scale the destination channels; it is read on each call through its int
	 * data buffer.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointInReverse(BufferedImage mask)
	{
		maskImage = mask;
	}

	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{

		IDDXDrawable dstSurface = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = dstSurface.getBuffer();
		int[] surfaceStorage = (int[]) surfaceBuffer.getRawStorage();
		int surfaceStride = surfaceBuffer.getStorageStride();

		// The mask must be int-packed with red, green and blue in bits 16, 8 and 0; its row length
		// is taken as the image width.
		int[] maskStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData(); // TODO what if not int storage?
		int maskStride = maskImage.getWidth();

		// A null clip means the whole destination drawable.
		if (dstClipOnSurface == null)
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		//Correct the srcX and srcY if the position is negative
		if (srcX < 0)
		{
			// Shifting dst by the same amount keeps the mapping: srcX -2 with dstX 5 becomes srcX
			// 0 with dstX 7, and the mask origin moves with it.
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0)
		{
			dstY -= srcY;
			srcY = 0;
		}

		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcWidth = srcPicture.getDrawable().getWidth() + translation.x;
		int srcHeight = srcPicture.getDrawable().getHeight() + translation.y;

		int deltaX = dstX - srcX;
		int deltaY = dstY - srcY;

		for (Box box : dstClipOnSurface)
		{
			int startX = box.getX1();
			int startY = box.getY1();
			int endX = box.getX2();
			int endY = box.getY2();

			// srcX + deltaX equals dstX, so these clamps limit the area to the source footprint at
			// the destination offset, even though no source pixel is read.
			if (startX < srcX + deltaX)
			{
				startX = srcX + deltaX;
			}
			if (startY < srcY + deltaY)
			{
				startY = srcY + deltaY;
			}
			if (endX > srcWidth + deltaX)
			{
				endX = srcWidth + deltaX;
			}
			if (endY > srcHeight + deltaY)
			{
				endY = srcHeight + deltaY;
			}
			for (int y = startY; y < endY; y++)
			{
				int dstIx = y * surfaceStride + startX;
				int maskIx = (y - dstY) * maskStride + (startX - dstX);

				for (int x = startX; x < endX; x++)
				{

					int dstPixel = surfaceStorage[dstIx];
					int maskValue = maskStorage[maskIx];
					int argsR = (maskValue >>> 16) & 0xff;
					int argsG = (maskValue >>> 8) & 0xff;
					int argsB = (maskValue) & 0xff;

					// This is exactly 255 - argsR, since 255 * k / 255 is k in integer math. It
					// never passes 0xff, so Fa below equals the mask channel.
					int argsR_Inv = 0xff * (0xff - argsR) / 0xff; // 0xff is dest alpha
					int argsG_Inv = 0xff * (0xff - argsG) / 0xff; // 0xff is dest alpha
					int argsB_Inv = 0xff * (0xff - argsB) / 0xff; // 0xff is dest alpha

					int Fa_R = argsR_Inv > 0xff ? 0 : (0xff - argsR_Inv);
					int Fa_G = argsG_Inv > 0xff ? 0 : (0xff - argsG_Inv);
					int Fa_B = argsB_Inv > 0xff ? 0 : (0xff - argsB_Inv);

					// Destination red times mask red over 255, rounded: mask 0 gives 127 / 255 =
					// 0, and mask 255 keeps 255, as (65025 + 127) / 255 = 255.
					int red = (((dstPixel >>> 16) & 0xff) * Fa_R + 0x7f) / 0xff;
					int green = (((dstPixel >>> 8) & 0xff) * Fa_G + 0x7f) / 0xff;
					int blue = (((dstPixel >>> 0) & 0xff) * Fa_B + 0x7f) / 0xff;
					surfaceStorage[dstIx] = (red << 16) | (green << 8) | (blue << 0);

					dstIx++;
					maskIx++;
				}
			}
		}

	}

}
