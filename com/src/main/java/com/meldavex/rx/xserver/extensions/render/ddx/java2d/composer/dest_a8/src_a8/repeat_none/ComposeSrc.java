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
 * Src composition of an A8 source onto an A8 destination with no repeat. Source bytes are copied
 * as they are and the destination is never read.
 */
public class ComposeSrc implements IComposer {

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// Both storages must be byte arrays; otherwise the cast throws ClassCastException.
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
		final int srcStride = srcBuffer.getStorageStride();

		if (dstClipOnSurface == null) {
			// A null clip stands for the destination drawable's full extents.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// Step 1 - adjust inserion point to have it inside of the source
		if (srcX < 0) {
			// Moves the destination with the source so that both refer to the same pixel after
			// srcX is clamped to 0.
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
				// This clamp keeps the source index non-negative. A clip box lying wholly outside
				// the source ends up empty and copies nothing.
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
				// Each row starts one stride apart. Destination (x, y) reads source (x - toDestX,
				// y - toDestY).
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = (y) * dstStride + (dx1);
				for (int x = dx1; x < dx2; x++) {
					// Extract source value
					byte sv = srcRawStorage[srcix];

					// Store non pre-multiplied results
					dstRawStorage[dstix] = sv;

					srcix++;
					dstix++;
				}
			}
		}
	}
}
