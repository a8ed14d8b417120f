/*
 * Composites a source picture onto a 32-bit ARGB destination through a per-channel mask, keeping
 * only the source part the destination alpha leaves uncovered, within the source's extents.
 * compose takes the destination and source int buffers and the mask, moves negative source offsets
 * onto the destination, and narrows each clip box to the source. It then overwrites each pixel
 * with the masked source times 255 minus a capped ratio of the destination alpha. The
 * destination's colour channels are never read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_none.camask_b8g8r8;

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

public class ComposeConjointOut implements IComposer
{
	/**
	 * Mask aligned to the destination origin (dstX, dstY). Its width is the row stride, and its
	 * data buffer must be a DataBufferInt or compose throws ClassCastException.
	 */
	private final BufferedImage maskImage;

	public ComposeConjointOut(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		final int srcStride = srcBuffer.getStorageStride();

		final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();

		// With no clip, the whole destination drawable is composited.
		if(dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		// A negative source offset moves the destination start by the same amount, so srcX -3 with
		// dstX 10 becomes srcX 0 with dstX 13.
		if(srcX < 0)
		{
			dstX -= srcX;
			srcX = 0;
		}
		if(srcY < 0)
		{
			dstY -= srcY;
			srcY = 0;
		}

		// The source's right and bottom edges in surface coordinates. They stop boxes where the
		// source ends.
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		// srcX + toDestX equals dstX, so the left and top clamps start boxes at the destination
		// origin.
		final int toDestX = dstX - srcX;
		final int toDestY = dstY - srcY;
		for(Box box : dstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			/* We need to do further clipping, since the source picture can exceed it's surface extents */
			if(dx1 < srcX + toDestX)
				dx1 = srcX + toDestX;
			if(dy1 < srcY + toDestY)
				dy1 = srcY + toDestY;
			if(dx2 > srcX2 + toDestX)
				dx2 = srcX2 + toDestX;
			if(dy2 > srcY2 + toDestY)
				dy2 = srcY2 + toDestY;

			// A box clamped to nothing leaves an end at or below its start, and the loops skip it.
			for(int y = dy1; y < dy2; y++)
			{
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for(int x = dx1; x < dx2; x++)
				{
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];

					int mv = maskRawStorage[maskix];

					// Each divisor is source alpha times one mask byte, rounded to 0..255. The low
					// byte feeds red, the high byte feeds blue, and alpha is unmasked.
					int faDivA = (sv >>> 24);
					int faDivR = ((sv >>> 24) * ((mv) & 0xFF) + 127) / 255;
					int faDivG = ((sv >>> 24) * ((mv >>> 8) & 0xFF) + 127) / 255;
					int faDivB = ((sv >>> 24) * ((mv >>> 16) & 0xFF) + 127) / 255;

					// The raw factor is 255 * dstAlpha / (srcAlpha * mask channel). Any value over
					// 255, including the zero-divisor case, gives an Out factor of 0, and a raw 255
					// also ends at 0. For example, dstAlpha 128 with srcAlpha and mask 255 gives
					// 128, so the factor
					// is 127; with mask 64 it gives 510, so the factor is 0. Alpha divides by the
					// source alpha.
					int faA = (faDivA == 0) ? Integer.MAX_VALUE : 255 * (dv >>> 24) / faDivA;
					int faR = (faDivR == 0) ? Integer.MAX_VALUE : 255 * (dv >>> 24) / faDivR;
					int faG = (faDivG == 0) ? Integer.MAX_VALUE : 255 * (dv >>> 24) / faDivG;
					int faB = (faDivB == 0) ? Integer.MAX_VALUE : 255 * (dv >>> 24) / faDivB;
					faA = (faA > 255) ? 0 : 255 - faA;
					faR = (faR > 255) ? 0 : 255 - faR;
					faG = (faG > 255) ? 0 : 255 - faG;
					faB = (faB > 255) ? 0 : 255 - faB;

					// The mask-scaled source is multiplied by the Out factor. For example,
					// srcAlpha 200, dstAlpha 100, source red 255 and mask red 255 give a raw 127,
					// so the factor is 128. That yields red 128 and alpha 100.
					int da = ((sv >>> 24) * faA + 127) / 255;
					int dr = (((((sv >>> 16) & 0xFF) * (mv & 0xff) + 127) / 255) * faR + 127) / 255;
					int dg = (((((sv >>> 8) & 0xFF) * ((mv >>> 8) & 0xff) + 127) / 255) * faG + 127) / 255;
					int db = ((((sv & 0xFF) * ((mv >>> 16) & 0xff) + 127) / 255) * faB + 127) / 255;

					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

					srcix++;
					dstix++;
					maskix++;
				}
			}
		}
	}

}
