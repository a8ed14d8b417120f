package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_none.camask_b8g8r8;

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
 * OPERATION: PDF_CONJOINT_XOR
 * SRC: A*_
 * MAS: CA*
 * DST: B_
 *
 * <code>FUNCTION PDF_CONJOINT_XOR( SA, SRC, CA, MAS, DA, DST)
 * {
 *     result = SRC * min(1, faSrcR / faDst) * (1 - min(1, faDstR / faSrc)) * MAS +
 *              SRC * max(0, SA - DA) * 255 * (1 - MAS) +
 *              DST * min(1, faSrcR / faDst) * (1 - min(1, faDstR / faSrc)) * MAS +
 *              DST * max(0, DA - SA) * 255 * (1 - MAS)
 * }</code>
 * <p/>
 * Source and mask ARGB bytes order is as java's BufferedImage ARGB.
 * Destination ARGB bytes order is as java's BufferedImage BGR.
 */
public class ComposeConjointXor implements IComposer
{
	/**
	 * Read as packed ints, one per pixel, with a row stride equal to its width. The raster must be
	 * backed by a DataBufferInt or the cast in compose throws.
	 */
	private final BufferedImage maskImage;

	public ComposeConjointXor(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	/**
	 * Scales each byte of every covered destination pixel by 255 minus the matching mask byte times
	 * the source alpha, rounded. The covered area is the clip clamped to the source rectangle
	 * placed at dstX, dstY.
	 */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		// The a8 source alpha scales each mask channel (alpha_s = Sa * M).
		ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		int dv, mv;
		int faR, faG, faB, fbR, fbG, fbB;
		int faDivR, faDivG, faDivB, fbDivR, fbDivG, fbDivB;
		int dr, dg, db;

		if (dstClipOnSurface == null)
		{
			// A null clip means the whole destination drawable.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		if (srcX < 0)
		{
			// Keeps dstX - srcX unchanged but raises the left clamp. With srcX -3 and dstX 10,
			// dstX becomes 13 and srcX becomes 0, so columns 10..12 are skipped.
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

		for (Box box : dstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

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

			// If clamping made a box empty or inverted, these loops run zero times.
			for (int y = dy1; y < dy2; y++)
			{
				int dstix = y * dstStride + dx1;
				// The mask origin sits at dstX, dstY on the destination, after any shift above.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++)
				{
					dv = dstRawStorage[dstix];
					mv = maskRawStorage[maskix];
					int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;

					// Operator::ivFa(dst::alpha) where A:dst B:mask
					faDivR = (mv     ) & 0xff;
					faDivG = (mv >>> 8) & 0xff;
					faDivB = (mv >>> 16) & 0xff;
					// A zero mask byte maps to Integer.MAX_VALUE so the division never runs by
					// zero. The next step turns any value over 255 into 0.
					faR = faDivR == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivR;
					faG = faDivG == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivG;
					faB = faDivB == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivB;
					// multiply + signed unit
					faR = (faR > 255) ? 0 : 255 - faR;
					faG = (faG > 255) ? 0 : 255 - faG;
					faB = (faB > 255) ? 0 : 255 - faB;

					// Operator::ivFa(mask::alpha) where A:src B:mask
					fbDivR = fbDivG = fbDivB = (255);
					fbR = 255 * ((sa * ((mv     ) & 0xff) + 127) / 255) / fbDivR;
					fbG = 255 * ((sa * ((mv >>> 8) & 0xff) + 127) / 255) / fbDivG;
					fbB = 255 * ((sa * ((mv >>> 16) & 0xff) + 127) / 255) / fbDivB;
					// multiply + signed unit
					fbR = (fbR > 255) ? 0 : 255 - fbR;
					fbG = (fbG > 255) ? 0 : 255 - fbG;
					fbB = (fbB > 255) ? 0 : 255 - fbB;

					// result = min(1, faSrc/faDst) * (1 - min(1, faDst/faSrc)) * MAS
					dr = (((dv     ) & 0xff) * fbR + 127) / 255;
					dg = (((dv >>> 8) & 0xff) * fbG + 127) / 255;
					db = (((dv >>>16) & 0xff) * fbB + 127) / 255;

					// Bits 24..31 are always written as 0.
					dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

					dstix++;
					maskix++;

				}
			}
		}//DstClip

	}
}
