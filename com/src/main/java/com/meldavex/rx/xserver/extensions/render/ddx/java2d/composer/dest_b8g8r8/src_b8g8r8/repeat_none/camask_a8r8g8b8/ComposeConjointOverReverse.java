/*
 * Blends a source picture into a destination, each with one channel in each of the three low bytes
 * of an int and no alpha byte, weighting each channel by the matching channel of a per-component
 * mask image. compose makes a null clip the destination's extents and moves negative source
 * offsets onto the destination offset. It then walks each clip box, cut to the translated source
 * rectangle, row by row, with source, destination and mask indices stepping together. Each
 * destination channel becomes source times a mask-derived factor plus the destination, rounded and
 * capped at 255.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_none.camask_a8r8g8b8;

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

public class ComposeConjointOverReverse implements IComposer
{
	/**
	 * One int per mask pixel; its width serves as its row stride, and mask (0,0) lines up with the
	 * adjusted (dstX, dstY).
	 */
	private final BufferedImage maskImage;

	public ComposeConjointOverReverse(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
			int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		// The mask must be backed by an int data buffer, or this cast throws ClassCastException.
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null)
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// A negative source offset moves the destination start by the same amount: srcX = -3 with
		// dstX = 10 becomes srcX = 0, dstX = 13, so no source column below 0 is read.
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

		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

		int srcix, dstix, dr, dg, db, sv, dv;
		// Source alpha == 1
		for (Box box : dstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// srcX + toDestX equals dstX, so these tests cut the box to the source extent mapped
			// into destination space; a box left empty runs no rows.
			if (dx1 < srcX + toDestX)
				dx1 = srcX + toDestX;

			if (dy1 < srcY + toDestY)
				dy1 = srcY + toDestY;

			if (dx2 > srcX2 + toDestX)
				dx2 = srcX2 + toDestX;

			if (dy2 > srcY2 + toDestY)
				dy2 = srcY2 + toDestY;

			for (int y=dy1;y < dy2;y++)
			{
				srcix = (y - toDestY)*srcStride + (dx1 - toDestX);
				dstix = y*dstStride + dx1;
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);

				for (int x=dx1;x < dx2; x++)
				{
					sv = srcRawStorage[srcix];
					dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					int faDivR = (mv >>> 16) & 0xFF;
					int faDivG = (mv >>> 8) & 0xFF;
					int faDivB = mv & 0xFF;

					// For m = 255 the quotient is 255, for m from 1 to 254 it is at least 256, and
					// m = 0 gives MAX_VALUE, so the next step leaves fa at 0 for every mask value.
					int faR = faDivR == 0 ? Integer.MAX_VALUE : (255*255) / faDivR;
					int faG = faDivG == 0 ? Integer.MAX_VALUE : (255*255) / faDivG;
					int faB = faDivB == 0 ? Integer.MAX_VALUE : (255*255) / faDivB;

					faR = faR > 255 ? 0 : 255 - faR;
					faG = faG > 255 ? 0 : 255 - faG;
					faB = faB > 255 ? 0 : 255 - faB;

					// With fa = 0 this is (255*d + 127) / 255, which is exactly d, so each channel
					// keeps its destination value.
					dr = ((sv & 0xFF)*faR + 255*(dv & 0xFF) + 127) / 255;
					if (dr > 255) dr = 255;
					dg = (((sv >>> 8) &0xFF)*faG + 255*((dv >>> 8) & 0xFF) + 127) / 255;
					if (dg > 255) dg = 255;
					db = (((sv >>> 16) &0xFF)*faB + 255*((dv >>> 16) & 0xFF) + 127) / 255;
					if (db > 255) db = 255;

					dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

					srcix++;
					dstix++;
					maskix++;
				}
			}
		}
	}
}
