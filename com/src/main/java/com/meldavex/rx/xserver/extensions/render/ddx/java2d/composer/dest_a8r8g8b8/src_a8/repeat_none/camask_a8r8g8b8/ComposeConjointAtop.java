package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_none.camask_a8r8g8b8;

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
 * IComposer when src is alpha, dest is ARGB32, repeat mode is none, and CA mask is ARGB32
 * 
 */
public class ComposeConjointAtop implements IComposer {

	/**
	 * Mask pixels are read as packed ARGB ints, one per pixel, in rows of getWidth() ints, so the
	 * image must be backed by a DataBufferInt.
	 */
	private final BufferedImage maskImage;

	public ComposeConjointAtop(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

		IDDXDrawable dstOwner = dstPicture.getDrawable().getDDXDrawable();

		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer dstBuffer = dstOwner.getBuffer();
		int[] dstRawStorage = (int[]) dstBuffer.getRawStorage();
		int dstStride = dstBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		int[] maskRawStorage = ((DataBufferInt) maskImage.getData()
				.getDataBuffer()).getData();

		int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(
					dstPicture.getDrawable().getDrawableExtents());
		}

		// A negative source origin is moved to 0 and the destination is shifted by the same
		// amount, so toDestX is unchanged: srcX=-3, dstX=10 becomes 0 and 13.
		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

		Point translation = PictureComposeJ2D
				.getSurfaceTranslation(srcPicture);

		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// Trim the box to the source extent mapped into destination space; if the result is
			// empty, no rows run.
			if (dx1 < srcX + toDestX)
				dx1 = srcX + toDestX;
			if (dy1 < srcY + toDestY)
				dy1 = srcY + toDestY;
			if (dx2 > srcX2 + toDestX)
				dx2 = srcX2 + toDestX;
			if (dy2 > srcY2 + toDestY)
				dy2 = srcY2 + toDestY;

			for (int y = dy1; y < dy2; ++y) {
				int srcix = (y - toDestY) * srcStride + dx1 - toDestX;
				int dstix = y * dstStride + dx1;
				int maskix = (y - dstY) * maskStride + dx1 - dstX;

				for (int x = dx1; x < dx2; ++x) {
					int sv = srcRawStorage[srcix];

					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					// Conjoint Atop with sv times the mask components in the role of source alpha:
					// Fa = min(255, 255*dα/(sv*m)), and Fb = 255 minus min(255, sv*m/dα), never
					// below 0.
					int faDivA = ((sv & 0xFF) * (mv >>> 24) + 127) / 255;
					int faDivR = mv >>> 16 & 0xFF;
					int faDivG = mv >>> 8 & 0xFF;
					int faDivB = mv & 0xFF;

					// A zero divisor yields Integer.MAX_VALUE, which the clamp below turns into 255
					// before it is used. For example, dα=128 with sv and mask alpha 255 gives 128.
					int faA = faDivA == 0 ? Integer.MAX_VALUE
							: (0xFF * (dv >>> 24) / faDivA);
					int faR = faDivR == 0 ? Integer.MAX_VALUE
							: (0xFF * (dv >>> 24) / faDivR);
					int faG = faDivG == 0 ? Integer.MAX_VALUE
							: (0xFF * (dv >>> 24) / faDivG);
					int faB = faDivB == 0 ? Integer.MAX_VALUE
							: (0xFF * (dv >>> 24) / faDivB);

					if (faA > 0xFF)
						faA = 0xFF;
					if (faR > 0xFF)
						faR = 0xFF;
					if (faG > 0xFF)
						faG = 0xFF;
					if (faB > 0xFF)
						faB = 0xFF;

					// A zero destination alpha yields MAX_VALUE, which the next step maps to Fb=0.
					// For example, sv=255 and dα=255 with a mask of 64 give 64, so Fb is 191.
					int fbDiv = dv >>> 24;
					int fbA = fbDiv == 0 ? Integer.MAX_VALUE
							: ((sv & 0xFF) * (mv >>> 24) / fbDiv);
					int fbR = fbDiv == 0 ? Integer.MAX_VALUE
							: ((sv & 0xFF) * (mv >>> 16 & 0xFF) / fbDiv);
					int fbG = fbDiv == 0 ? Integer.MAX_VALUE
							: ((sv & 0xFF) * (mv >>> 8 & 0xFF) / fbDiv);
					int fbB = fbDiv == 0 ? Integer.MAX_VALUE
							: ((sv & 0xFF) * (mv & 0xFF) / fbDiv);

					// A ratio above 255 means more than one, so the factor stops at 0 instead of
					// going negative.
					fbA = fbA > 0xFF ? 0 : (0xFF - fbA);
					fbR = fbR > 0xFF ? 0 : (0xFF - fbR);
					fbG = fbG > 0xFF ? 0 : (0xFF - fbG);
					fbB = fbB > 0xFF ? 0 : (0xFF - fbB);

					// Adding 127 rounds to nearest. The source alpha is sv times the mask alpha;
					// the clamp only guards the range.
					int da = (((((sv & 0xFF) * (mv >>> 24) + 127) / 255) * faA + (dv >>> 24) * fbA + 127) / 255);
					if (da > 0xFF)
						da = 0xFF;

					// Colour channels use only Fb because the source has no colour.
					int dr = (((dv >>> 16 & 0xFF) * fbR + 127) / 255);
					int dg = (((dv >>> 8 & 0xFF) * fbG + 127) / 255);
					int db = (((dv & 0xFF) * fbB + 127) / 255);

					dstRawStorage[dstix] = da << 24 | dr << 16 | dg << 8 | db;

					++srcix;
					++dstix;
					++maskix;
				}
			}
		}

	}

}
