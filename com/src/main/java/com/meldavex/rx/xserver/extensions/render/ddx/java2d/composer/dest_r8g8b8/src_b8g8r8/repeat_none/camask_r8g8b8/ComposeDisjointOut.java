/*
 * Runs a per-channel masked compose of a b8g8r8 source onto an r8g8b8 destination in which every
 * covered destination pixel ends as 0, whatever the source and mask hold. The source and mask are
 * still read at each pixel. The source extent, placed at the destination offset, bounds the area
 * written within each clip box. Rows are walked with parallel indices into the source, destination
 * and mask arrays, and pixels outside the clipped boxes keep their value.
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

/**
 * 0,0;1,0 the remaining source.
 */
public class ComposeDisjointOut implements IComposer
{

	/**
	 * Mask read per channel at each pixel; its origin lines up with dstX, dstY.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointOut(BufferedImage mask)
	{
		maskImage = mask;
	}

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

		// The mask must be int-packed, one pixel per int with red, green and blue in bits 16, 8
		// and 0; its row length is taken as the image width.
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
			// Moving dst by the same amount keeps source and destination aligned: srcX -4 with
			// dstX 20 becomes srcX 0 with dstX 24, and the mask shifts too.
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

			// With srcX + deltaX equal to dstX, these clamps keep the source column x - deltaX
			// within 0 to srcWidth and the row within 0 to srcHeight, so source reads stay in
			// range.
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
				// The mask row and column come from the destination position relative to dstX,
				// dstY, not from the source position.
				int maskIx = (y - dstY) * maskStride + (startX - dstX);

				for (int x = startX; x < endX; x++)
				{

					int srcPixel = srcStorage[srcIx];
					int maskValue = maskStorage[maskIx];
					int args_aR = (maskValue >>> 16) & 0xff;
					int args_aG = (maskValue >>> 8) & 0xff;
					int args_aB = (maskValue) & 0xff;

					// A zero mask channel gives MAX_VALUE, which is clamped to Fa 0xff, but the
					// mask then weights the source channel down to 0. Any nonzero channel gives 0,
					// so that output channel is 0 too.
					int argsR_Inv = args_aR == 0 ? Integer.MAX_VALUE : 0 / args_aR; // 0xff is dest alpha
					int argsG_Inv = args_aG == 0 ? Integer.MAX_VALUE : 0 / args_aG; // 0xff is dest alpha
					int argsB_Inv = args_aB == 0 ? Integer.MAX_VALUE : 0 / args_aB; // 0xff is dest alpha

					int Fa_R = argsR_Inv > 0xff ? 0xff : argsR_Inv;
					int Fa_G = argsG_Inv > 0xff ? 0xff : argsG_Inv;
					int Fa_B = argsB_Inv > 0xff ? 0xff : argsB_Inv;
					// The source term is then weighted by the mask channel.
					Fa_R = Fa_R * args_aR / 0xff;
					Fa_G = Fa_G * args_aG / 0xff;
					Fa_B = Fa_B * args_aB / 0xff;

					// Fa is 0 here in every case, so each sum is just 0x7f, and 127 / 255 is 0.
					// The write also leaves the top byte zero.
					int red = ((srcPixel & 0xff) * Fa_R + 0x7f) / 0xff;
					int green = (((srcPixel >>> 8) & 0xff) * Fa_G + 0x7f) / 0xff;
					int blue = (((srcPixel >>> 16) & 0xff) * Fa_B + 0x7f) / 0xff;
					surfaceStorage[dstIx] = (red << 16) | (green << 8) | (blue << 0);

					srcIx++;
					dstIx++;
					maskIx++;
				}
			}
		}

	}
}
