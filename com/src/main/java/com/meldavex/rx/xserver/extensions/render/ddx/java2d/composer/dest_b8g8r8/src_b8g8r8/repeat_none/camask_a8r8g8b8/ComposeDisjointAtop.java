/*
 * Blends an opaque source into an opaque destination channel by channel, weighting the source by
 * the mask channel m and the destination by 255 - m. compose reads the raw int arrays of both
 * surfaces and a copy of the mask raster. It then walks each box of the clip region, narrowed to
 * the source rectangle mapped into destination space, and overwrites destination pixels in place.
 * Source, destination and mask indices advance together along each row.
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

/**
 * Pixels hold red in bits 0-7 and blue in bits 16-23. Mask bits 16-23, 8-15 and 0-7 weight red,
 * green and blue, and mask bits 24-31 are never read.
 */
public class ComposeDisjointAtop implements IComposer
{
	/**
	 * Must be backed by a DataBufferInt, or the cast in compose throws, and its width is taken as
	 * the mask row stride.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointAtop(BufferedImage maskImage)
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
		// The cast assumes one int per pixel, with the stride counted in ints.
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		// A null clip composes over the whole destination drawable.
		if (dstClipOnSurface == null)
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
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

		// The translation is added to the source size to give the exclusive right and bottom
		// source bounds.
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		// Adding toDestX to a source x gives its destination x, so a source x of 0 with dstX 7
		// maps to destination x 7.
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

			// A box that ends up empty after this narrowing runs no iterations.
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
				int faDivR, faDivG, faDivB;
				int faR, faG, faB, fbR, fbG, fbB;

				srcix = (y - toDestY)*srcStride + (dx1 - toDestX);
				dstix = y*dstStride + dx1;
				// The mask is indexed from the adjusted destination origin, so mask row 0 lines up
				// with the first visible source row.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);

				for (int x=dx1;x < dx2; x++)
				{
					sv = srcRawStorage[srcix];
					dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					// Fa
					faDivR = (mv >>> 16) & 0xFF;
					faDivG = (mv >>> 8) & 0xFF;
					faDivB = mv & 0xFF;

					// 0 / m is 0 for m in 1..255, so fa becomes 255, while m=0 yields MAX_VALUE,
					// so fa becomes 0. The source term is then weighted by the mask channel.
					faR = faDivR == 0 ? Integer.MAX_VALUE : (0) / faDivR;
					faG = faDivG == 0 ? Integer.MAX_VALUE : (0) / faDivG;
					faB = faDivB == 0 ? Integer.MAX_VALUE : (0) / faDivB;

					faR = faR > 255 ? 0 : 255 - faR;
					faG = faG > 255 ? 0 : 255 - faG;
					faB = faB > 255 ? 0 : 255 - faB;
					// For m=64, faR goes from 255 to 255*64/255 = 64, so the factor equals the
					// mask channel.
					faR = faR * faDivR / 255;
					faG = faG * faDivG / 255;
					faB = faB * faDivB / 255;

					// 255*(255-m)/255 is exactly 255 - m, so the clamps below never change fb.
					fbR = (255*(255-((mv >>> 16) & 0xFF))) / 255;
					fbG = (255*(255-((mv >>> 8) & 0xFF))) / 255;
					fbB = (255*(255-(mv & 0xFF))) / 255;
					if (fbR > 255) fbR = 255;
					if (fbG > 255) fbG = 255;
					if (fbB > 255) fbB = 255;

					// The clamp only guards the sum: s=255, d=255 and m=1 give
					// (255 + 64770 + 127) / 255 = 255.
					dr = ((sv & 0xFF)*faR + (dv & 0xFF)*fbR + 127) / 255;
					if (dr > 255) dr = 255;
					dg = (((sv >>> 8) & 0xFF)*faG + ((dv >>> 8) & 0xFF)*fbG + 127) / 255;
					if (dg > 255) dg = 255;
					db = (((sv >>> 16) & 0xFF)*faB + ((dv >>> 16) & 0xFF)*fbB + 127) / 255;
					if (db > 255) db = 255;

					// The top byte is always written as 0.
					dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

					srcix++;
					dstix++;
					maskix++;
				}
			}
		}
	}
}
