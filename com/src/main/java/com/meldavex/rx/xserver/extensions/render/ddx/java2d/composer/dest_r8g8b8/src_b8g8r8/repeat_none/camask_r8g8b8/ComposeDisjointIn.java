/*
 * Composes a b8g8r8 source into an r8g8b8 destination through a per-channel r8g8b8 mask. Each
 * covered destination pixel is replaced by the source channel scaled by the matching mask channel,
 * and the old destination value is never read. The mask is given once at construction and read on
 * each compose call. Each call turns the source placement into one offset, cuts each destination
 * clip box to the source extent under that offset, and walks rows with three running indices into
 * the source, destination and mask arrays.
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
 * Function Fd = fa 
 * 1,1;1,1 the remaining source
 */
public class ComposeDisjointIn implements IComposer
{

	/**
	 * Mask whose red, green and blue bytes weight the matching output channels; its origin lines
	 * up with the destination position dstX, dstY, not the source.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointIn(BufferedImage mask)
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
			// dst moves by the same amount, so source and destination stay in step: srcX -3 with
			// dstX 10 becomes srcX 0 with dstX 13. The mask follows dstX, so it shifts as well.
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

			// Because srcX + deltaX equals dstX, these four clamps keep x - deltaX between 0 and
			// srcWidth and y - deltaY between 0 and srcHeight, so every source read stays inside
			// the source extent.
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
				int maskIx = (y - dstY) * maskStride + (startX - dstX);

				for (int x = startX; x < endX; x++)
				{

					int srcPixel = srcStorage[srcIx];
					int maskValue = maskStorage[maskIx];
					int args_aR = (maskValue >>> 16) & 0xff;
					int args_aG = (maskValue >>> 8) & 0xff;
					int args_aB = (maskValue) & 0xff;

					// Any nonzero mask channel gives 0 here and a zero channel gives MAX_VALUE, so
					// the next step yields Fa 0xff or 0.
					int argsR_Inv = args_aR == 0 ? Integer.MAX_VALUE : 0 / args_aR; // 0xff is dest alpha
					int argsG_Inv = args_aG == 0 ? Integer.MAX_VALUE : 0 / args_aG; // 0xff is dest alpha
					int argsB_Inv = args_aB == 0 ? Integer.MAX_VALUE : 0 / args_aB; // 0xff is dest alpha

					int Fa_R = argsR_Inv > 0xff ? 0 : (0xff - argsR_Inv);
					int Fa_G = argsG_Inv > 0xff ? 0 : (0xff - argsG_Inv);
					int Fa_B = argsB_Inv > 0xff ? 0 : (0xff - argsB_Inv);
					// The source term is then weighted by the mask channel.
					Fa_R = Fa_R * args_aR / 0xff;
					Fa_G = Fa_G * args_aG / 0xff;
					Fa_B = Fa_B * args_aB / 0xff;

					// After weighting, Fa equals the mask channel, so red is source times mask
					// over 255, rounded: source red 200 with mask 128 gives (25600 + 127) / 255 =
					// 100. Red sits in the low byte of the b8g8r8 source and moves to bits 16 to
					// 23 of the destination; the top byte is written as zero.
					int red = ((srcPixel & 0xff) * Fa_R + 0x7f) / 0xff;
					int green = (((srcPixel >>> 8) & 0xff) * Fa_G + 0x7f) / 0xff;
					int blue = (((srcPixel >>> 16) & 0xff) * Fa_B + 0x7f) / 0xff;
					surfaceStorage[dstIx] = (red << 16) | (green << 8) | (blue << 0);

					dstIx++;
					srcIx++;
					maskIx++;
				}
			}
		}

	}
}
