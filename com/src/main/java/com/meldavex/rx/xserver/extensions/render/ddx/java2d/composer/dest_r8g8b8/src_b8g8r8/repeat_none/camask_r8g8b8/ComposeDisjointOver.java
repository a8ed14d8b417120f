/*
 * Blends a b8g8r8 source onto an r8g8b8 destination per channel: each mask channel weights the
 * source, and its inverse weights the existing destination. The mask is fixed at construction.
 * Each compose call turns the source-to-destination placement into one offset and cuts each
 * destination clip box to the source extent under that offset. It then walks rows with three
 * indices stepped together, so the source, destination and mask pixel for one location are read at
 * once.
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

public class ComposeDisjointOver implements IComposer
{

	/**
	 * Mask whose channels give the source weight; 255 minus each gives the destination weight.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointOver(BufferedImage image)
	{
		maskImage = image;
	}

	/**
	 * Adds the source, weighted by the mask, to the destination weighted by the inverse mask, per
	 * channel, within the clip.
	 */
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{

		IDDXDrawable dstSurface = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcSurface = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = dstSurface.getBuffer();
		int[] surfaceStorage = (int[]) surfaceBuffer.getRawStorage();
		int surfaceStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcSurface.getBuffer();
		int[] srcStorage = (int[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		// The mask must be int-packed with red, green and blue in bits 16, 8 and 0; its row length
		// is taken as the image width.
		int[] maskStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData(); // TODO what if not int storage?
		int maskStride = maskImage.getWidth();

		// A null clip stands for the whole destination drawable.
		if (dstClipOnSurface == null)
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		//Correct the srcX and srcY if the position is negative
		if (srcX < 0)
		{
			// Shifting dst by the same amount keeps the mapping: srcX -3 with dstX 10 becomes srcX
			// 0 with dstX 13, and the mask origin moves with it.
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

			// Because srcX + deltaX equals dstX, these clamps keep x - deltaX within 0 to srcWidth
			// and y - deltaY within 0 to srcHeight, so source reads stay inside the source extent.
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
				int srcIx = (y - deltaY) * srcStride + (startX - deltaX);
				int dstIx = y * surfaceStride + startX;
				// The mask is indexed from the destination position relative to dstX, dstY.
				int maskIx = (y - dstY) * maskStride + (startX - dstX);

				for (int x = startX; x < endX; x++)
				{

					int srcPixel = srcStorage[srcIx];
					int dstPixel = surfaceStorage[dstIx];
					int maskValue = maskStorage[maskIx];
					int argsR = (maskValue >>> 16) & 0xff;
					int argsG = (maskValue >>> 8) & 0xff;
					int argsB = (maskValue) & 0xff;

					// This is 255 minus the mask channel exactly and never above 0xff, so Fa is
					// the inverse weight and the clamp below does not fire.
					int argsR_Inv = 0xff * (0xff - argsR) / 0xff; // 0xff is dest alpha
					int argsG_Inv = 0xff * (0xff - argsG) / 0xff; // 0xff is dest alpha
					int argsB_Inv = 0xff * (0xff - argsB) / 0xff; // 0xff is dest alpha

					int Fa_R = argsR_Inv > 0xff ? 0xff : argsR_Inv;
					int Fa_G = argsG_Inv > 0xff ? 0xff : argsG_Inv;
					int Fa_B = argsB_Inv > 0xff ? 0xff : argsB_Inv;

					// This is the b8g8r8 source channel times the mask channel plus dst * Fa, over
					// 255, rounded. The two weights add up to 255, so the clamp only guards the
					// sum.
					int red = (argsR * (srcPixel & 0xff) + ((dstPixel >>> 16) & 0xff) * Fa_R + 0x7f) / 0xff;
					if (red > 255)
					{
						red = 255;
					}
					int green = (argsG * ((srcPixel >>> 8) & 0xff) + ((dstPixel >>> 8) & 0xff) * Fa_G + 0x7f) / 0xff;
					if (green > 255)
					{
						green = 255;
					}
					int blue = (argsB * ((srcPixel >>> 16) & 0xff) + ((dstPixel >>> 0) & 0xff) * Fa_B + 0x7f) / 0xff;
					if (blue > 255)
					{
						blue = 255;
					}
					// Red, green and blue go to bits 16, 8 and 0 of the destination; the top byte
					// is written as zero.
					surfaceStorage[dstIx] = (red << 16) | (green << 8) | (blue << 0);

					srcIx++;
					dstIx++;
					maskIx++;
				}
			}
		}
	}
}
