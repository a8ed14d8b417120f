/*
 * Blends a source picture into an a8r8g8b8 destination buffer in place, using the conjoint ATOP
 * rule, in which each mask byte plays the part of per-channel source alpha. Source red, green and
 * blue sit in bits 0-7, 8-15 and 16-23. compose turns the clip into boxes, moves a negative source
 * origin onto the destination, and trims each box to the source's extent. It then walks the rows,
 * deriving the two blend factors per channel from ratios of destination alpha to mask byte.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_none.camask_b8g8r8;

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

/*
 * Composes using the conjoint ATOP operation with a per-channel (component alpha) mask.
 */
public class ComposeConjointAtop implements IComposer {

	private final BufferedImage maskImage;

	/**
	 * Keeps the mask for every later compose call; compose casts its data buffer to DataBufferInt,
	 * so the image must be int-backed.
	 */
	public ComposeConjointAtop(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	/**
	 * Overwrites every destination pixel inside both the clip and the source rectangle placed at
	 * dstX, dstY; all other pixels stay as they were.
	 */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		final int srcStride = srcBuffer.getStorageStride();
		// The mask row length is taken as the image width.
		final int []maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		// With no clip, the whole drawable extent becomes the clip.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// A negative source origin becomes zero and the destination origin shifts by the same
		// amount, keeping source, destination and mask aligned.
		if (srcX < 0) {
			dstX -= srcX;
			srcX  = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY  = 0;
		}

		final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		// A destination coordinate equals the source coordinate plus toDestX or toDestY.
		final int toDestX = dstX - srcX;
		final int toDestY = dstY - srcY;

		for (final Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// Make sure box is within the source
			if (dx1 < srcX + toDestX)
				dx1 = srcX + toDestX;
			if (dy1 < srcY + toDestY)
				dy1 = srcY + toDestY;
			// The far limits use the source size plus its surface translation; an emptied box
			// skips the loops.
			if (dx2 > srcX2 + toDestX)
				dx2 = srcX2 + toDestX;
			if (dy2 > srcY2 + toDestY)
				dy2 = srcY2 + toDestY;

			for (int y = dy1;y < dy2; y ++) {
				int srcix  = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				// Mask coordinates count from the shifted destination origin.
				int	maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x ++) {
					final int sv = srcRawStorage[srcix];
					final int dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];

					// Fa per channel is destination alpha over the mask byte, scaled to 0..255 and
					// capped at 255; for alpha the divisor is 255, so faA equals destination
					// alpha.
					final int faDivA = 255;
					final int faDivR = (mv & 0xff);
					final int faDivG = ((mv >>> 8) & 0xff);
					final int faDivB = ((mv >>> 16) & 0xff);

					int faA = 255 * (dv >>> 24) / faDivA;
					// A zero mask byte skips the division; Integer.MAX_VALUE is then capped to
					// 255, giving full weight.
					int faR = faDivR == 0 ? Integer.MAX_VALUE : 255 * (dv >>> 24) / faDivR;
					int faG = faDivG == 0 ? Integer.MAX_VALUE : 255 * (dv >>> 24) / faDivG;
					int faB = faDivB == 0 ? Integer.MAX_VALUE : 255 * (dv >>> 24) / faDivB;
					if (faA > 255)
						faA = 255;
					if (faR > 255)
						faR = 255;
					if (faG > 255)
						faG = 255;
					if (faB > 255)
						faB = 255;

					// Fb is 255 minus the ratio of mask byte to destination alpha, or zero once
					// that ratio passes 255; a zero destination alpha also gives zero.
					final int fbDiv = (dv >>> 24);
					int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : 255*255 / fbDiv;
					int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : 255 * (mv & 0xff) / fbDiv;
					int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : 255 * ((mv >>> 8) & 0xff) / fbDiv;
					int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : 255 * ((mv >>> 16) & 0xff) / fbDiv;

					// For alpha the ratio 65025 / Da is at least 255 for every Da, so fbA is
					// always 0 and the written alpha equals the old one.
					fbA = (fbA > 255) ? 0 : (255 - fbA);
					fbR = (fbR > 255) ? 0 : (255 - fbR);
					fbG = (fbG > 255) ? 0 : (255 - fbG);
					fbB = (fbB > 255) ? 0 : (255 - fbB);

					// Scale back to 0..255, rounding to nearest
					int da = ((255 * faA + (dv >>> 24) * fbA + 127) / 255);
					if (da > 255)
						da = 255;
					// Example: destination alpha 128, mask red 200: faR = 32640 / 200 = 163, the
					// Fb ratio 51000 / 128 = 398 gives fbR 0, so source red 200 yields (32600 +
					// 127) / 255 = 128.
					int dr = (((sv & 0xff) * faR + ((dv >>> 16) & 0xff) * fbR + 127) / 255);
					if (dr > 255)
						dr = 255;
					int dg = (((sv >>> 8) & 0xff) * faG + ((dv >>> 8) & 0xff) * fbG + 127) / 255;
					if (dg > 255)
						dg = 255;
					int db = (((sv >>> 16) & 0xff) * faB + ((dv) & 0xff) * fbB + 127) / 255;
					if (db > 255)
						db = 255;

					// Packed back with alpha in the top byte, then red, green and blue.
					dstRawStorage[dstix] = da << 24 | dr << 16 | dg << 8 | db;
					srcix ++;
					dstix ++;
					maskix ++;
				}
			}
		}
	}
}
