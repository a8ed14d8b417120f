package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_none.camask_r8g8b8;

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
 * Same per-channel arithmetic as ComposeDisjointOutReverse: each destination channel is scaled by
 * 255 minus its mask channel times the source alpha, and the source picture also bounds the area.
 */
public class ComposeDisjointOver implements IComposer
{
	private final BufferedImage maskImage;

	public ComposeDisjointOver(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
	                    Region dstClipOnSurface, int srcX, int srcY, int dstX,
	                    int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		// Reads come from a copy of the mask raster. The mask image must be backed by a
		// DataBufferInt.
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		// The a8 source alpha scales each mask channel (alpha_s = Sa * M).
		ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();


		int dx1, dy1, dx2, dy2;

		// Default the clip to the whole drawable
		if (dstClipOnSurface == null)
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents()); // Set to surface clip
		}

		if (srcX < 0)
		{
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0)
		{
			dstY -= srcY;
			srcY = 0;
		}
		// Clip to src rectangle
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

		for (Box box : dstClipOnSurface)
		{
			dx1 = box.getX1();
			dy1 = box.getY1();
			dx2 = box.getX2();
			dy2 = box.getY2();

			// Limits the box to the source extent placed at the destination offset. An empty
			// intersection skips the box.
			if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
			if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
			if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
			if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

			for (int y = dy1; y < dy2; y++)
			{
				int dstix = y * dstStride + dx1;
				// The mask is addressed relative to (dstX, dstY), so it must cover every
				// destination pixel that survives the clamp.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);

				for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix)
				{
					int dv = dstRawStorage[dstix];

					int mv = maskRawStorage[maskix];
					int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;

					// compute Fb
					// modulate Fb by mask
					int fbDiv = 255;
					// A mask channel of 0 gives 255, which leaves that destination channel
					// unchanged: (d * 255 + 127) / 255 = d. A mask channel of 255 under an opaque
					// source gives 0 and clears it.
					int fbR = (0xFF * (fbDiv -  ((sa * ((mv >>> 16)& 0xFF) + 127) / 255))) / fbDiv;
					int fbG = (0xFF * (fbDiv -  ((sa * ((mv >>> 8) & 0xFF) + 127) / 255))) / fbDiv;
					int fbB = (0xFF * (fbDiv -  ((sa * ((mv      ) & 0xFF) + 127) / 255))) / fbDiv;

					// cap values at 255
					if (fbR > 255) fbR = 255;
					if (fbG > 255) fbG = 255;
					if (fbB > 255) fbB = 255;

					// Sum results
					/*
					nd = na * Fa + nb * Fb
					 */
					int dr = (((dv) & 0xFF)* fbR + 127) / 255;
					int dg = (((dv >>> 8) & 0xFF) * fbG + 127) / 255;
					int db = (((dv >>> 16) & 0xFF) * fbB + 127) / 255;
					// The high byte of the result is always 0.
					dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
				}
			}
		}
	}
}
