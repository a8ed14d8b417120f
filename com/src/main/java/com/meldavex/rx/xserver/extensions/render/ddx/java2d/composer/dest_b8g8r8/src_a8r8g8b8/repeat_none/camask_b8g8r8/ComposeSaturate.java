package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_none.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.IRegionFactory;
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
 * Adds a scaled source to the destination through a per-component mask. The destination has red in
 * the low byte and blue in bits 16 to 23, while the source has red in bits 16 to 23 and blue in
 * the low byte. The mask uses the destination's byte order.
 */
public class ComposeSaturate implements IComposer
{
	final private BufferedImage maskImage;

	public ComposeSaturate(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	/**
	 * Each clip box is narrowed so source reads stay inside the source drawable, then each channel
	 * is blended and clamped to 255.
	 */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		// Notes: there is an assumption here that the underlying window/pixmap
		// area for the source and destination are the same.  Also this code
		// should not be called if the clip is fully offscreen, the client code
		// should check for this case.

		// Get destination information
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		// Get source information
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		// Get mask information
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		// Compute the destination clip if one was not provided
		if (dstClipOnSurface == null)
		{
			// Instead of removing unnecessary boxes from the destination, just
			// make it so the rectangles used by the BLT operation will not go
			// off the edge of the drawable.
			IRegionFactory regionFactory = RegionFactory.getInstance();
			dstClipOnSurface = regionFactory.createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// Adjust as the X/Y source/destination values may be negative and we
		// really only want to work with non-negative values.  Note that the mask
		// starts at "0, 0" always - no offsets.
		if (srcX < 0)
		{
			// Moving the destination by the same amount keeps dstX - srcX unchanged, and the mask
			// origin follows dstX.
			dstX = dstX - srcX;
			srcX = 0;
		}
		if (srcY < 0)
		{
			dstY = dstY - srcY;
			srcY = 0;
		}

		// Get the source surface translation; the far source limits are the
		// source drawable size offset by this translation.  This keeps the blt
		// values physically within the source instance and avoids array bounds
		// errors.
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		// Offset from source coordinates to destination coordinates
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

		// Run through each clip box on the destination
		for (Box box : dstClipOnSurface)
		{
			// Get the destination and blt operation.  Be sure the rectangle is
			// within the valid bounds as defined by the source instance.
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			// Because srcX + toDestX equals dstX, this clamp also keeps the mask column
			// non-negative. A box left empty after clamping is skipped.
			if (dx1 < srcX + toDestX)
			{
				dx1 = srcX + toDestX;
			}
			if (dy1 < srcY + toDestY)
			{
				dy1 = srcY + toDestY;
			}
			if (dx2 > srcX2 + toDestX)
			{
				dx2 = srcX2 + toDestX;
			}
			if (dy2 > srcY2 + toDestY)
			{
				dy2 = srcY2 + toDestY;
			}

			// Now apply the composite between "A" (source) and "B" (destination)
			int srcix, dstix, maskix, scratchY, sv, dv, mv;
			for (int y = dy1; y < dy2; y++)
			{
				scratchY = y - toDestY;
				// Source indices are in source coordinates, so the offset is subtracted. Each
				// buffer uses its own stride.
				srcix = scratchY * srcStride + (dx1 - toDestX);
				dstix = y * dstStride + dx1;
				maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++)
				{
					// Presume destination and source are same format.
					sv = srcRawStorage[srcix];
					dv = dstRawStorage[dstix];
					mv = maskRawStorage[maskix];

					// Get Fa for each component by dividing by the mask component, clamped to 255.
					int faDivR = (mv & 0x000000ff);
					int faDivG = ((mv >>> 8) & 0x000000ff);
					int faDivB = ((mv >>> 16) & 0x000000ff);
					int faR;
					int faG;
					int faB;
					if (faDivR == 0)
					{
						faR = Integer.MAX_VALUE;
					}
					else
					{
						faR = (0 / faDivR);
					}
					if (faDivG == 0)
					{
						faG = Integer.MAX_VALUE;
					}
					else
					{
						faG = (0 / faDivG);
					}
					if (faDivB == 0)
					{
						faB = Integer.MAX_VALUE;
					}
					else
					{
						faB = (0 / faDivB);
					}
					// These clamps must run before the products below, since Integer.MAX_VALUE
					// times a byte would overflow int.
					if (faR > 255)
					{
						faR = 255;
					}
					if (faG > 255)
					{
						faG = 255;
					}
					if (faB > 255)
					{
						faB = 255;
					}

					// Now calculate result.
					// In this case basically add the scaled source to the full destination.
					int dr, dg, db;
					// The destination counts at full weight, and the source is first scaled by its
					// mask byte, so at factor 255 (mask 0) it adds nothing. For example, source 100
					// at factor 255 plus dest 200 gives (0 + 51000 + 127) / 255 = 200.
					dr = ((((((sv >>> 16) & 0x000000ff) * faDivR + 127) / 255) * faR + ((255) * (dv & 0x000000ff))) + 127) / 255;
					if (dr > 255)
					{
						dr = 255;
					}

					dg = ((((((sv >>> 8) & 0x000000ff) * faDivG + 127) / 255) * faG + ((255) * ((dv >>> 8) & 0x000000ff))) + 127) / 255;
					if (dg > 255)
					{
						dg = 255;
					}

					db = (((((sv & 0x000000ff) * faDivB + 127) / 255) * faB + ((255) * ((dv >>> 16) & 0x000000ff))) + 127) / 255;
					if (db > 255)
					{
						db = 255;
					}
					// The top byte of the stored pixel is always zero.
					dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

					// Increment index counters
					srcix++;
					dstix++;
					maskix++;
				}
			}
		}
	}
}
