package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

/**
 * Xor composition of an A8 source onto an A8 destination with no repeat. The result is sa*(1-da) +
 * da*(1-sa), scaled to 0..255.
 */
public class ComposeXor implements IComposer {

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// Both surfaces must store byte arrays, or the casts throw ClassCastException.
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
		final int srcStride = srcBuffer.getStorageStride();

		if (dstClipOnSurface == null) {
			// With no clip given, the whole destination drawable is composed.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// Step 1 - adjust inserion point to have it inside of the source
		if (srcX < 0) {
			// Keeps the source and destination points on the same pixel when the source start is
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
				// After clamping, a box outside the source has dx1 >= dx2 or dy1 >= dy2 and is
				// skipped by the loops.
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
				for (int x = dx1; x < dx2; x++) {
					// Extract source and destination values
					byte sv = srcRawStorage[srcix];
					byte dv = dstRawStorage[dstix];

					// For sv 200 and dv 100: fa 155, fb 55, da = (31000+5500+127)/255 = 143. When
					// both are 255 the result is 0.
					final int fa = 0xFF - (dv & 0xFF);
					final int fb = 0xFF - (sv & 0xFF);

					// Blend pixels in already correct form
					int da = ((sv & 0xFF) * fa + (dv & 0xFF) * fb + 127) / 0xFF;

					// Adjust values
					if (da > 255) {
						da = 255;
					}

					// Store non pre-multiplied results
					dstRawStorage[dstix] = (byte) da;

					srcix++;
					dstix++;
				}
			}
		}
	}
}
