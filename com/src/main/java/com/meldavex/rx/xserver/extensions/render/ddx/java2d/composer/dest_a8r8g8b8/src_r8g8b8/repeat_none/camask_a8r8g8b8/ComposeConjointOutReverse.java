/*
 * Multiplies each channel of an a8r8g8b8 destination in place by 1 minus a per-channel ratio of
 * mask channel to destination alpha, reading an a8r8g8b8 mask and no source pixels. The source
 * picture only supplies its width, height and surface translation, which cap each destination clip
 * box. For each pixel the ratio is 255 times the mask channel over the destination alpha. A ratio
 * of 255 or more, or a zero destination alpha, gives a factor of 0 and clears that channel;
 * otherwise the factor is 255 minus the ratio.
 */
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

public class ComposeConjointOutReverse implements IComposer
{
	// -----------------------------------------------------------------------
	// Members
	// -----------------------------------------------------------------------
	private final BufferedImage maskImage;

	// -----------------------------------------------------------------------
	// Constructors
	// -----------------------------------------------------------------------
	public ComposeConjointOutReverse(BufferedImage maskImage)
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

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// The cast requires int[] surface storage holding packed a8r8g8b8 pixels; other storage
		// throws ClassCastException.
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		// ** Mask
		DataBuffer srcDataBuffer = maskImage.getData().getDataBuffer();
		// The mask raster must be backed by a DataBufferInt, or this cast throws
		// ClassCastException.
		int[] maskRawStorage = ((DataBufferInt) srcDataBuffer).getData();
		// Mask rows are taken as exactly the image width apart; mask pixel (0,0) maps to
		// destination point (dstX, dstY) after the shift below.
		int maskStride = maskImage.getWidth();

		// ** Set clip on surface
		if (dstClipOnSurface == null) dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		// ** Recompute source params (to let them fit into the clip region)
		if (srcX < 0)
		{
			// The shift leaves toDestX unchanged but raises the left clamp bound and moves the
			// mask origin; e.g. srcX -3, dstX 4 becomes srcX 0, dstX 7.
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
		// Exclusive right and bottom source bounds with surface translation applied, used only to
		// cap x2 and y2.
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
				// A box wholly outside the mapped source area ends empty (dx1 >= dx2 or dy1 >=
				// dy2), so its loops run zero times.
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
				int dstix = y * dstStride + dx1;
				// No check is made against the mask size, so the clamped box must lie inside the
				// mask for this index to be valid.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);

				for (int x = dx1; x < dx2; x++)
				{
					// ** Get some values
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					// Destination alpha is the one divisor shared by all four channels' factors.
					int fbDiv = dv >>> 24;

					// ** Compose Fb values
					int fbA = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (mv >>> 24)) / fbDiv;
					// Zero destination alpha gives Integer.MAX_VALUE, which the complement step
					// turns into 0, so the pixel becomes fully zero.
					int fbR = fbDiv == 0 ? Integer.MAX_VALUE : (255 * ((mv >>> 16) & 0xff)) / fbDiv;
					int fbG = fbDiv == 0 ? Integer.MAX_VALUE : (255 * ((mv >>> 8) & 0xff)) / fbDiv;
					int fbB = fbDiv == 0 ? Integer.MAX_VALUE : (255 * ((mv) & 0xff)) / fbDiv;

					// ** Compose Fb=1-Fb
					fbA = fbA > 255 ? 0 : 255 - fbA;
					// A ratio of exactly 255 also gives 0; e.g. destination alpha 128 and mask
					// alpha 32 give ratio 255*32/128 = 63, factor 192, and new alpha
					// (128*192+127)/255 = 96.
					fbR = fbR > 255 ? 0 : 255 - fbR;
					fbG = fbG > 255 ? 0 : 255 - fbG;
					fbB = fbB > 255 ? 0 : 255 - fbB;

					int da, dr, dg, db;

					// ** Compose alpha
					da = ((dv >>> 24) * fbA + 127) / 255;

					// ** Compose red, green and blue
					dr = (((dv >>> 16) & 0xff) * fbR + 127) / 255;
					// Example: mask red 64 over destination alpha 128 gives ratio 127 and factor
					// 128, so a destination red of 200 becomes (200*128+127)/255 = 100.
					dg = (((dv >>> 8) & 0xff) * fbG + 127) / 255;
					db = (((dv) & 0xff) * fbB + 127) / 255;

					// ** Set dest value
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

					// ** Next pixel pos
					dstix++;
					maskix++;
				}
			}
		}
	}
}
