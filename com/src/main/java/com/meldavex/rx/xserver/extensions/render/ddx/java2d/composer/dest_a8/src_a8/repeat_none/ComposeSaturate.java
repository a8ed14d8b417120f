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
 * Saturate composition of an A8 source onto an A8 destination, one byte per pixel, with no source
 * repeat. Only pixels inside both the clip and the source area are written.
 */
public class ComposeSaturate implements IComposer {

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// This cast requires the surface storage to be a byte array; any other storage fails with
		// ClassCastException.
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
		final int srcStride = srcBuffer.getStorageStride();

		if (dstClipOnSurface == null) {
			// A null clip means the whole destination drawable.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// Step 1 - adjust inserion point to have it inside of the source
		if (srcX < 0) {
			// The destination moves by the same amount, so both points stay on the same pixel. For
			// example, srcX -3 and dstX 10 become 0 and 13.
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
				// Raising the start to the source origin keeps source indexes non-negative. If
				// clamping leaves dx1 >= dx2 or dy1 >= dy2, the loops below draw nothing.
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

					int fa;
					{
						// Step 2 - normalize constants
						final int faDiv = sv & 0xFF;
						// Step 3 - do the actual division, work with pre-multiplied things, values may be over 1.0
						if (faDiv == 0) {
							// With zero source alpha, this sentinel is capped to 255 before it is
							// used, and it is multiplied by 0 anyway, so it cannot overflow.
							fa = Integer.MAX_VALUE;
						} else {
							fa = (0xFF * (0xFF - (dv & 0xFF))) / faDiv;
						}
						// The blend adds 127 before dividing by 255 to round to nearest. For sv 50
						// and dv 100: fa is 12750*... i.e. 255*155/50 = 790, capped to 255, so da
						// = (12750+25500+127)/255 = 150.
						if (fa > 255) {
							fa = 255;
						}
					}

					// Blend pixels in already correct form
					int da = ((sv & 0xFF) * fa + (0xFF * (dv & 0xFF)) + 127) / 0xFF;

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
