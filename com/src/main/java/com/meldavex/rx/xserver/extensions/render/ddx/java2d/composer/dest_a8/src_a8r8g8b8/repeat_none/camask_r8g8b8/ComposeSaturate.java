/*
 * Composites with the saturate operator into an 8-bit alpha destination from a 32-bit ARGB source,
 * adding source alpha only up to the room the destination has left. compose reads the raw
 * destination bytes, source ints and mask ints. It defaults the clip to the destination drawable's
 * extents and moves negative source offsets onto the destination. It then walks each clip box cut
 * to the source rectangle in destination space. Source, destination and mask indices step together
 * across each row, and results are written back in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_none.camask_r8g8b8;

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

public class ComposeSaturate implements IComposer {

	/**
	 * Mask image; compose uses its int buffer and width for mask row addressing.
	 */
	private final BufferedImage maskImage;

	public ComposeSaturate(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// The cast needs byte storage, one byte per pixel.
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		// Packed ARGB ints; only the top byte is used below.
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null) {
			// A missing clip means the full destination drawable.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// Clip the x,y (source offsets) to 0,0
		if (srcX < 0) {
			// Keeps the source-to-destination mapping when the source start is pulled up to zero.
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

		// Default for stright ZERO:
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		int toDestX = dstX - srcX;
		// toDestX and toDestY convert source coordinates to destination coordinates by addition.
		int toDestY = dstY - srcY;

		for (Box box : dstClipOnSurface) {

			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// Limits the box to where source pixels exist; if the box misses the source, the row
			// loop never runs.
			if (dx1 < (srcX + toDestX)) {
				dx1 = (srcX + toDestX);
			}

			if (dy1 < (srcY + toDestY)) {
				dy1 = (srcY + toDestY);
			}

			if (dx2 > (srcX2 + toDestX)) {
				dx2 = (srcX2 + toDestX);
			}

			if (dy2 > (srcY2 + toDestY)) {
				dy2 = (srcY2 + toDestY);
			}

			for (int y = dy1; y < dy2; y++) {

				int srcIndex = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstIndex = y * dstStride + dx1;
				// The mask is addressed relative to the destination origin dstX,dstY.
				int maskIndex = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++, srcIndex++, dstIndex++, maskIndex++) {

					int a = srcRawStorage[srcIndex];
					// Sign-extended on read; da masks it back to 0..255.
					int b = dstRawStorage[dstIndex];
					int p = maskRawStorage[maskIndex];

					// Source alpha channel
					a = a >>> 24;

					// 3. ComposeSaturate

					int da = b & 0xff;
					// fa is the room left in the destination divided by the source alpha,
					// (255 - da) / a, capped at 255. A source alpha of 0 contributes nothing.
					int fa = a == 0 ? 255 : 255 * (255 - da) / a;
					// The division overshoots 255 when the source alpha is smaller than the room
					// left, e.g. a 100 and da 0 gives 650.
					if (fa > 255)
						fa = 255;

					// For a 128 and da 64, fa caps at 255: (128*255 + 255*64 + 127) / 255 =
					// 49087 / 255 = 192. A source alpha of 255 gives 65152 / 255 = 255.
					int alpha = (a * fa + 255 * da + 0x7F) / 0xFF;
					// Caps the sum so the byte cast below can't wrap; a source alpha of 0 gives
					// (255*da + 127) / 255 = da, leaving the byte unchanged.
					if (alpha > 255)
						alpha = 255;
					
					dstRawStorage[dstIndex] = (byte) alpha;

				}
			}
		}

	}
}
