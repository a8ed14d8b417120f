package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_none.camask_a8r8g8b8;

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
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;

/**
 * Composes like ComposeConjointIn, but scales the masked source colour by 1 - Fa instead of Fa.
 * Destination pixels are overwritten in place.
 */
public class ComposeConjointOut implements IComposer
{
	// -----------------------------------------------------------------------
	// Members
	// -----------------------------------------------------------------------
	private final BufferedImage maskImage;

	// -----------------------------------------------------------------------
	// Constructors
	// -----------------------------------------------------------------------
	public ComposeConjointOut(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	// -----------------------------------------------------------------------
	// Implementation
	// -----------------------------------------------------------------------
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		// ** Get buffer
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		// ** Mask
		DataBuffer srcDataBuffer = maskImage.getData().getDataBuffer();
		// getData() copies the mask raster on every call. The mask must be int-backed, with rows
		// packed at image width.
		int[] maskRawStorage = ((DataBufferInt) srcDataBuffer).getData();
		int maskStride = maskImage.getWidth();

		// ** Set clip on surface
		if (dstClipOnSurface == null) dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		// ** Recompute source params (to let them fit into the clip region)
		if (srcX < 0)
		{
			// Moving the source origin to 0 shifts the destination origin equally, so toDestX and
			// toDestY stay the same.
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0)
		{
			dstY -= srcY;
			srcY = 0;
		}

		// ** Get translation between drawable and surface
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

		// ** Get some general images data
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		// ** Distance between the source and destination points
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

		// ==================================================================================
		// Mapping for each box on clip
		// ==================================================================================

		for (Box box : dstClipOnSurface)
		{
			// ** Destination coords
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// ** Check overlay
			if (dx1 < srcX + toDestX)
			{
				// Clamps the clip box to the mapped source rectangle. A box outside it leaves an
				// empty range, and nothing is written.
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

			// ** Go through all the pixels
			for (int y = dy1; y < dy2; y++)
			{
				// ** Set start indexes for current row
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				// Mask pixel (0,0) lines up with the adjusted (dstX, dstY).
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);

				for (int x = dx1; x < dx2; x++)
				{
					// ** Get some values
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					int faDivA = mv >>> 24;
					int faDivR = (mv >>> 16) & 0xff;
					int faDivG = (mv >>> 8) & 0xff;
					int faDivB = (mv) & 0xff;

					// ** Compose Fa values
					int faA = faDivA == 0 ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivA;
					int faR = faDivR == 0 ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivR;
					int faG = faDivG == 0 ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivG;
					int faB = faDivB == 0 ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivB;

					// ** Compose Fa=1-Fa
					faA = faA > 255 ? 0 : 255 - faA;
					faR = faR > 255 ? 0 : 255 - faR;
					faG = faG > 255 ? 0 : 255 - faG;
					faB = faB > 255 ? 0 : 255 - faB;

					int da, dr, dg, db;

					// ** Compose alpha
					da = ((mv >>> 24) * faA + 127) / 255;

					// ** Compose red, green and blue
					dr = (((((sv >>> 16) & 0xff) * ((mv >>> 16) & 0xff) + 127) / 255) * faR + 127) / 255;
					dg = (((((sv >>> 8) & 0xff) * ((mv >>> 8) & 0xff) + 127) / 255) * faG + 127) / 255;
					db = (((((sv) & 0xff) * ((mv) & 0xff) + 127) / 255) * faB + 127) / 255;

					// ** Set dest value
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

					// ** Next pixel pos
					srcix++;
					dstix++;
					maskix++;
				}
			}
		}
	}
}
