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
 * Atop composition of an A8 source onto an A8 destination, with the source alpha times the alpha of
 * an ARGB component-alpha mask weighting the source term and scaling the destination term.
 */
public class ComposeAtop implements IComposer {
	private final BufferedImage maskImage;

	public ComposeAtop(BufferedImage maskImage) {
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

		// The mask raster must be backed by DataBufferInt. BufferedImage.getData returns a copy of
		// the raster, so this copy is made on every call.
		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		// The mask stride is its width in ints, one int per pixel.
		final int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null) {
			// A null clip means the whole destination drawable.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// Step 1 - adjust inserion point to have it inside of the source
		if (srcX < 0) {
			// Keeps source and destination aligned on the same pixel when srcX or srcY is
			// negative.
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
				// This keeps source indexes non-negative. A box outside the source becomes empty
				// and draws nothing.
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
				// Mask coordinates are relative to dstX and dstY as they stand after step 1.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++) {
					// Extract source and mask values
					byte sv = srcRawStorage[srcix];
					byte dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					final int fa = (dv & 0xFF);
					// The unsigned shift takes the mask alpha byte as 0..255 without sign
					// extension; times the source alpha it gives the source term sa.
					final int sa = ((sv & 0xFF) * (mv >>> 24) + 127) / 0xFF;
					final int fbA = 0xFF - sa;

					// Blend pixels in already correct form
					int da = (sa * fa + (dv & 0xFF) * fbA + 127) / 0xFF;

					// Adjust values
					if (da > 255) {
						// Only a guard: the two terms add up to dv * 255, so da is dv.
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
