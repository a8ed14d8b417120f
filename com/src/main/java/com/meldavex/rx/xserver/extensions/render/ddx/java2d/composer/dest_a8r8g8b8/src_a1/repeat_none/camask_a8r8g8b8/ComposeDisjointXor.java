/*
 * Applies a disjoint xor blend from a 1-bit source, through a mask with separate weights for each
 * channel, onto a destination that stores one ARGB int per pixel. compose trims each destination
 * clip box to the source rectangle placed on the destination. For every pixel it computes a
 * clamped source factor from the destination alpha and the mask, and a clamped destination factor
 * from the source bit and the mask. The alpha channel sums the source term and the destination
 * term. The color channels only scale the destination, because the source adds no color. The mask
 * is set at construction and its origin follows dstX, dstY.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_none.camask_a8r8g8b8;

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

public class ComposeDisjointXor implements IComposer {

	/**
	 * Mask whose alpha, red, green and blue bytes weigh the matching channels; it is read on every
	 * compose call.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointXor(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX,
			int srcY, int dstX, int dstY) {

		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// One ARGB int per destination pixel, at y * stride + x.
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		// source is 1 bit per pixel, so the stride is counted in bits
		final int srcStride = srcBuffer.getStorageStride() << 5;

		// Mask rows are width ints apart; the image must be backed by an int buffer.
		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();

		int sv = 0;
		int da, dr, dg, db;
		int srcix = 0;
		int dstix = 0;
		int maskix = 0;

		// A missing clip means the whole destination drawable.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// Moving a negative source origin to zero shifts the destination, and with it the mask
		// origin, by the same amount.
		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

		// Exclusive right and bottom source edges on the surface.
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		// Offset from source to destination coordinates. It keeps each box inside the shifted
		// source rectangle, starting no earlier than dstX, dstY.
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

		for (final Box box : dstClipOnSurface) {

			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			if (dx1 < srcX + toDestX) {
				dx1 = srcX + toDestX;
			}
			if (dy1 < srcY + toDestY) {
				dy1 = srcY + toDestY;
			}
			if (dx2 > srcX2 + toDestX) {
				dx2 = srcX2 + toDestX;
			}
			if (dy2 > srcY2 + toDestY) {
				dy2 = srcY2 + toDestY;
			}

			for (int y = dy1; y < dy2; y++) {
				int dx = dx1;
				// Source index in bits: row times the bit stride, plus the column.
				srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				dstix = y * dstStride + dx1;
				maskix = (y - dstY) * maskStride + (dx1 - dstX);
				// Each pixel's source bit is taken from the high end of the word first: bit index
				// 37 is word 1, shifted by 26.
				while (dx < dx2) {
					// clipping should guarantee we never go out of bounds
					// here ...
					sv = srcRawStorage[srcix >> 5] >>> 31 - (srcix & 31) & 1;

					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					/* Source factor */
					int faDivA = mv >>> 24;
					int faDivR = mv >>> 16 & 0xff;
					int faDivG = mv >>> 8 & 0xff;
					int faDivB = mv & 0xff;

					// Source factor min(1, (1 - destination alpha) / mask). A zero mask alpha
					// divides to MAX_VALUE, but faA is multiplied by that zero mask alpha in the
					// sum below, so it adds nothing.
					int faA = (faDivA == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivA;
					int faR = (faDivR == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivR;
					int faG = (faDivG == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivG;
					int faB = (faDivB == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivB;

					// Clamp each source factor to 255, which means a factor of 1.
					if (faA > 255)
						faA = 255;
					if (faR > 255)
						faR = 255;
					if (faG > 255)
						faG = 255;
					if (faB > 255)
						faB = 255;

					/* Combine destination factor with w. src */
					int fbDiv = dv >>> 24;
					// Destination factor min(1, (1 - sv * mask) / dst alpha). Zero destination
					// alpha becomes a factor of 1 after the clamp.
					int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * (mv >>> 24))) / fbDiv;
					int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * (mv >>> 16 & 0xff))) / fbDiv;
					int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * (mv >>> 8 & 0xff))) / fbDiv;
					int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - sv * (mv & 0xff))) / fbDiv;

					// A clear source bit gives 255*255/alpha, at least 255, so it clamps to 1 and
					// the destination channel is kept.
					if (fbA > 255)
						fbA = 255;
					if (fbR > 255)
						fbR = 255;
					if (fbG > 255)
						fbG = 255;
					if (fbB > 255)
						fbB = 255;

					// The worst case, 2 * 255 * 255 + 127, stays well inside int range, and the
					// quotient is clamped. sv 1, mask alpha 255, faA 191, dst alpha 64, fbA 0
					// gives 48832/255 = 191.
					da = (sv * faDivA * faA + (dv >>> 24) * fbA + 127)/ 255;
					// For example, a transparent destination with sv 1 and mask alpha 90 gives faA
					// 722, clamped to 255, so the new alpha is (90*255 + 127)/255 = 90.
					if (da > 255) {
						da = 255;
					}
					
					// Color channels use only the clamped destination factors; each result is
					// rounded to nearest and stays within 0..255.
					dr = ((dv >>> 16 & 0xff) * fbR + 127) / 255;
					dg = ((dv >>> 8 & 0xff) * fbG + 127) / 255;
					db = ((dv & 0xff) * fbB + 127) / 255;

					// Alpha is clamped above and each color product is at most 255*255, so each
					// byte fits its lane.
					dstRawStorage[dstix] = da << 24 | dr << 16
							| dg << 8 | db;

					// The source, destination and mask indices all advance by one pixel.
					dx++;
					srcix++;
					dstix++;
					maskix++;
				}
			}
		}

	}

}
