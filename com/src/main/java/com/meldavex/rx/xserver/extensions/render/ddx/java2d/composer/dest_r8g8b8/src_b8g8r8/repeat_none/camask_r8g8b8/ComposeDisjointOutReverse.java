/*
 * Scales each r8g8b8 destination pixel in place by the inverse of a per-channel r8g8b8 mask, so a
 * full mask channel clears that channel and a zero one keeps it. No source pixels are read. The
 * source picture's position and size, after the negative-offset correction, only bound each
 * destination clip box. The mask origin lines up with dstX, dstY, and its index steps with the
 * destination index.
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

public class ComposeDisjointOutReverse implements IComposer
{

	/**
	 * Mask whose channels, inverted, scale the destination channels.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointOutReverse(BufferedImage mask)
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
			// dst moves by the same amount, so srcX -1 with dstX 8 becomes srcX 0 with dstX 9; the
			// mask follows.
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

			// srcX + deltaX equals dstX, so these clamps cut the box to the source footprint at
			// the destination offset.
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
				// array offsets
				int dstIx = y * surfaceStride + startX;
				int maskIx = (y - dstY) * maskStride + (startX - dstX);

				for (int x = startX; x < endX; x++)
				{

					int dstPixel = surfaceStorage[dstIx];
					int maskValue = maskStorage[maskIx];
					int args_aR = (maskValue >>> 16) & 0xff;
					int args_aG = (maskValue >>> 8) & 0xff;
					int args_aB = (maskValue) & 0xff;

					// This is exactly 255 minus the mask channel, as 255 * k / 255 is k. The clamp
					// below never fires, and Fa is the inverse mask.
					int argsR_Inv = 0xff * (0xff - args_aR) / 0xff; // 0xff is dest alpha
					int argsG_Inv = 0xff * (0xff - args_aG) / 0xff; // 0xff is dest alpha
					int argsB_Inv = 0xff * (0xff - args_aB) / 0xff; // 0xff is dest alpha

					int Fa_R = argsR_Inv > 0xff ? 0xff : argsR_Inv;
					int Fa_G = argsG_Inv > 0xff ? 0xff : argsG_Inv;
					int Fa_B = argsB_Inv > 0xff ? 0xff : argsB_Inv;

					// Destination red 200 with mask 64 gives Fa 191, then (200 * 191 + 127) / 255
					// = 38327 / 255 = 150.
					int red = (((dstPixel >>> 16) & 0xff) * Fa_R + 0x7f) / 0xff;
					int green = (((dstPixel >>> 8) & 0xff) * Fa_G + 0x7f) / 0xff;
					int blue = (((dstPixel) & 0xff) * Fa_B + 0x7f) / 0xff;
					surfaceStorage[dstIx] = (red << 16) | (green << 8) | (blue << 0);

					dstIx++;
					maskIx++;
				}
			}
		}

	}
}
