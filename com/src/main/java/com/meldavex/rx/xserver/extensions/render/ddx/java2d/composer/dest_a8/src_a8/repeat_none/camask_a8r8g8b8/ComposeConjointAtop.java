package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_none.camask_a8r8g8b8;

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
 * Conjoint atop composition onto A8. The source factor is min(1, dv/ma) and the destination factor
 * is 1 - min(1, ma/dv), where ma is the source alpha times the mask alpha, which also weights the
 * source.
 */
public class ComposeConjointAtop implements IComposer {
	private final BufferedImage maskImage;

	public ComposeConjointAtop(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
		final int srcStride = srcBuffer.getStorageStride();

		// getData copies the whole mask raster each call. The buffer must be a DataBufferInt.
		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		// The mask row stride is the image width, one int per pixel.
		final int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null) {
			// A null clip covers the whole destination drawable.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// Step 1 - adjust inserion point to have it inside of the source
		if (srcX < 0) {
			// Shifts the destination with the source so the same pixel pair is used after
			// clamping.
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

		// Cache some random values
		final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		final int toDestX = dstX - srcX;
		final int toDestY = dstY - srcY;

		// Cycle through all boxes...
		for (Box box : dstClipOnSurface) {
			// Step 2 - clipping against actual duplicate pixels
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// Limit spans to be not to the left from src coordinate
			if (dx1 < srcX + toDestX) {
				// Keeps the source index non-negative. A box that ends up empty draws nothing.
				dx1 = srcX + toDestX;
			}
			if (dy1 < srcY + toDestY) {
				dy1 = srcY + toDestY;
			}

			// Limit spans to have lenght less than src width/height
			if (dx2 > srcX2 + toDestX) {
				dx2 = srcX2 + toDestX;
			}
			if (dy2 > srcY2 + toDestY) {
				dy2 = srcY2 + toDestY;
			}

			// Do the actual composition
			for (int y = dy1; y < dy2; y++) {
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = (y) * dstStride + (dx1);
				// The mask is addressed relative to dstX and dstY after the step 1 shift.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++) {
					// Extract source and mask values
					byte sv = srcRawStorage[srcix];
					byte dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					// Source alpha times mask alpha, rounded.
					final int ma = ((sv & 0xFF) * (mv >>> 24) + 127) / 0xFF;

					int faA;
					{
						// Step 2 - normalize constants
						final int faDivA = ma;
						// Step 3 - do the actual division, work with pre-multiplied things, values may be over 1.0
						if (faDivA == 0) {
							// With zero ma, this sentinel is capped to 255, so the source factor is
							// full; the source term is 0 anyway.
							faA = Integer.MAX_VALUE;
						} else {
							faA = (0xFF * (dv & 0xFF)) / faDivA;
						}
						if (faA > 255) {
							faA = 255;
						}
					}

					int fbA;
					{
						// Step 2 - normalize constants
						final int fbDiv = (dv & 0xFF);
						// Step 3 - do the actual division, work with pre-multiplied things, values may be over 1.0
						if (fbDiv == 0) {
							// With zero destination alpha, the sentinel exceeds 255 and the
							// destination factor becomes 0.
							fbA = Integer.MAX_VALUE;
						} else {
							fbA = (0xFF * ma) / fbDiv;
						}
						// A ratio above 1 gives factor 0. Otherwise the factor is 255 minus the
						// ratio. For dv 100 and ma 50: ratio 127, factor 128.
						if (fbA > 255) {
							fbA = 0x00;
						} else {
							fbA = 0xFF - fbA;
						}
					}

					// Blend pixels in already correct form
					int da = (ma * faA + (dv & 0xFF) * fbA + 127) / 0xFF;

					// Adjust values
					if (da > 255) {
						// The cap keeps the stored byte within 0..255 instead of wrapping on the
						// cast.
						da = 255;
					}

					// Store non pre-multiplied results
					dstRawStorage[dstix] = (byte) da;

					srcix++;
					dstix++;
					maskix++;
				}
			}
		}
	}
}
