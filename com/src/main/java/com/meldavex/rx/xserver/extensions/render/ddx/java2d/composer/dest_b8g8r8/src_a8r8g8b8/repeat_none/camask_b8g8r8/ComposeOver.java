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
 * Composes source over destination through a per-component mask. The destination has red in the
 * low byte and blue in bits 16 to 23, while the source has red in bits 16 to 23 and blue in the
 * low byte. The mask uses the destination's byte order.
 */
public class ComposeOver implements IComposer
{
	final private BufferedImage maskImage;

	public ComposeOver(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	/**
	 * Each clip box is narrowed so source reads stay inside the source drawable. Each channel then
	 * becomes (source * mask + dest * (255 - source alpha * mask / 255)) / 255, rounded and clamped to 255.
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

					// Now calculate SRC OVER DST factors for Fb - basically invert the
					// mask and use this for the destination factor
					int fbR, fbG, fbB, dr, dg, db;
					// Mask 0 keeps the destination at full weight; mask 255 with an opaque source removes it.
					int sa = sv >>> 24;
					fbR = (255 - (sa * (mv & 0x000000ff) + 127) / 255);
					fbG = (255 - (sa * ((mv >>> 8) & 0x000000ff) + 127) / 255);
					fbB = (255 - (sa * ((mv >>> 16) & 0x000000ff) + 127) / 255);

					// Now apply the source and destination factors to the source and destination pixels
					// and perform the compositing operation.  Limit the colors if out of bounds.
					dr = ((mv & 0x000000ff) * (sv >>> 16 & 0x000000ff) + ((dv & 0x000000ff) * fbR) + 127) / 255;
					if (dr > 255)
					{
						dr = 255;
					}
					dg = (((mv >>> 8) & 0x000000ff) * (sv >>> 8 & 0x000000ff) + (((dv >>> 8) & 0x000000ff) * fbG) + 127) / 255;
					if (dg > 255)
					{
						dg = 255;
					}
					db = (((mv >>> 16) & 0x000000ff) * (sv & 0x000000ff) + (((dv >>> 16) & 0x000000ff) * fbB) + 127) / 255;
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
