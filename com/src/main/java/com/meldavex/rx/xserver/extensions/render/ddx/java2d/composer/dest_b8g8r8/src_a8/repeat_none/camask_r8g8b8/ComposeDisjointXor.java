/*
 * Darkens each destination pixel channel by channel inside the clip boxes, after each box is cut
 * to the source picture's area moved to the destination position. For each pixel, the a8 source
 * alpha times the matching mask channel is scaled back to 0..255 with rounding. That gives how
 * much of the destination channel is removed: the channel is multiplied by 255 minus that amount,
 * then divided by 255 with rounding. The int destination buffer is rewritten in place. The byte
 * source and the int mask are read at offsets derived from the same clipped coordinates. Negative
 * source origins are first folded into the destination origin.
 */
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

public class ComposeDisjointXor implements IComposer
{
	private final BufferedImage maskImage;

	public ComposeDisjointXor(BufferedImage maskImage)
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

		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		// The a8 source alpha scales each mask channel (alpha_s = Sa * M).
		ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		// Holds one unsigned alpha byte per source pixel, with srcStride bytes per row.
		byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();


		int dx1, dy1, dx2, dy2;

		// Default the clip to the whole drawable
		if (dstClipOnSurface == null)
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents()); // Set to surface clip
		}

		// Moving a negative source origin onto the destination keeps dstX - srcX unchanged, so
		// source and destination stay aligned.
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

			// Trims the box to where the source covers. A box emptied by this leaves the loops
			// with nothing to do.
			if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
			if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
			if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
			if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

			for (int y = dy1; y < dy2; y++)
			{
				int dstix = y * dstStride + dx1;
				// Mask pixel (0,0) pairs with destination (dstX, dstY), and the mask's row stride
				// is taken as its image width.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);

				for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix)
				{
					// compute Fb
					// modulate Fb by mask

					int dv = dstRawStorage[dstix];

					int mv = maskRawStorage[maskix];
					// Maps the destination point back through toDestX and toDestY. The & 0xff
					// turns the signed byte into 0..255.
					int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;

					int faDivR = (mv >>> 16)& 0xFF;
					int faDivG = (mv >>> 8) & 0xFF;
					int faDivB = (mv      ) & 0xFF;

					int faR = (faDivR == 0) ? Integer.MAX_VALUE : 0 / faDivR;
					int faG = (faDivG == 0) ? Integer.MAX_VALUE : 0 / faDivG;
					int faB = (faDivB == 0) ? Integer.MAX_VALUE : 0 / faDivB;

					// cap values at 255
					if (faR > 255) faR = 255;
					if (faG > 255) faG = 255;
					if (faB > 255) faB = 255;

					// The rounded product sa * m / 255 stays within 0..255 for byte inputs, so
					// each Fb also falls within 0..255.
					int fbDiv = 255;
					// Fb per channel is 255 minus the mask channel times the source alpha. Mask
					// channels (R,G,B) = (0,128,255) under an opaque source give (255,127,0).
					int fbR = (0xFF * (fbDiv -  ((sa * ((mv >>> 16) & 0xFF) + 127) / 255))) / fbDiv;
					int fbG = (0xFF * (fbDiv -  ((sa * ((mv >>> 8) & 0xFF) + 127) / 255))) / fbDiv;
					int fbB = (0xFF * (fbDiv -  ((sa * ((mv ) & 0xFF) + 127) / 255))) / fbDiv;

					// cap values at 255
					if (fbR > 255) fbR = 255;
					if (fbG > 255) fbG = 255;
					if (fbB > 255) fbB = 255;

					// Sum results
					/*
					nd = na * Fa + nb * Fb
					 */
					int dr = (((dv) & 0xFF)* fbR + 127) / 255;
					// Destination bits 0-7 pair with mask bits 16-23, and destination bits 16-23
					// pair with mask bits 0-7. For dv 0x00102030 with green mask 128 under an
					// opaque source, fbG is 127, so dg = (32*127 + 127) / 255 = 16.
					int dg = (((dv >>> 8) & 0xFF) * fbG + 127) / 255;
					int db = (((dv >>> 16) & 0xFF) * fbB + 127) / 255;

					// Bits 24-31 of the stored pixel always come out zero.
					dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
				}
			}
		}
	}
}
