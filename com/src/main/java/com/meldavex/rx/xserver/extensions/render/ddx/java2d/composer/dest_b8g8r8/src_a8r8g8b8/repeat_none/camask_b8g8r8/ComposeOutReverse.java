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
 * Scales a destination, which has red in the low byte and blue in bits 16 to 23, by the inverse of
 * a per-component mask in the same byte order times the source alpha. Only the source alpha is
 * read; the source drawable also bounds the area written.
 */
public class ComposeOutReverse implements IComposer
{
	final private BufferedImage maskImage;

	public ComposeOutReverse(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	/**
	 * Every clip box is narrowed to the source extent mapped into destination space. Each
	 * destination channel then becomes dest * (255 - source alpha * mask / 255) / 255, rounded to
	 * nearest.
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
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		// Get source information
		ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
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
			// Moving the destination by the same amount keeps the source-to-destination offset
			// unchanged, and the mask origin follows dstX.
			dstX = dstX - srcX;
			srcX = 0;
		}
		if (srcY < 0)
		{
			dstY = dstY - srcY;
			srcY = 0;
		}

		// Get the source surface translation; the far source limits are the
		// source drawable size offset by this translation.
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
			// Since srcX + toDestX equals dstX, this clamp also keeps the mask column
			// non-negative. A box left empty after clamping writes nothing.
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

			// Now apply the composite to the destination
			int srcix, dstix, maskix, dv, mv;
			for (int y = dy1; y < dy2; y++)
			{
				srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				dstix = y * dstStride + dx1;
				maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++)
				{
					int sa = srcRawStorage[srcix] >>> 24;
					dv = dstRawStorage[dstix];
					mv = maskRawStorage[maskix];

					// Now calculate result.  In this case basically scale the
					// destination by inverse of the pixel value
					int fbR, fbG, fbB;
					// Mask 0 keeps the destination channel as is; mask 255 under an opaque source
					// clears it.
					fbR = 255 - sa * (mv & 0x000000ff) / 255;
					fbG = 255 - sa * ((mv >>> 8) & 0x000000ff) / 255;
					fbB = 255 - sa * ((mv >>> 16) & 0x000000ff) / 255;

					// Now apply the factors to the destination
					int dr, dg, db;
					// Dest 200 with mask 64 under an opaque source gives Fb 191, and
					// (38200 + 127) / 255 = 150. The
					// result never exceeds 255, so no clamp is needed.
					dr = (((dv & 0x000000ff) * fbR) + 127) / 255;
					dg = ((((dv >>> 8) & 0x000000ff) * fbG) + 127) / 255;
					db = ((((dv >>> 16) & 0x000000ff) * fbB) + 127) / 255;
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
