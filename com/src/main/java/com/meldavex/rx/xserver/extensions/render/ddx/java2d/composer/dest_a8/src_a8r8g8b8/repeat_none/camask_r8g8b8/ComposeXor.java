/*
 * Composites with the XOR operator into an 8-bit alpha destination from a 32-bit ARGB source. Each
 * visited byte becomes source alpha times the destination's complement plus destination alpha
 * times the source's complement. compose gathers the raw destination bytes, source ints and mask
 * ints. It substitutes the destination drawable's extents for a missing clip and moves negative
 * source offsets onto the destination. It then walks each clip box cut to the source rectangle,
 * with three indices stepping together along each row.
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

public class ComposeXor implements IComposer {

	/**
	 * Mask image read through its int data buffer, with its width as the row stride.
	 */
	private final BufferedImage maskImage;

	public ComposeXor(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// Byte-array storage is required, one byte per pixel.
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null) {
			// Without a clip, every pixel of the destination drawable is a candidate.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// Clip the x,y (source offsets) to 0,0
		if (srcX < 0) {
			// Shifting the destination by the same amount keeps each source pixel over the same
			// destination pixel.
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
		// Destination equals source plus this offset on each axis.
		int toDestY = dstY - srcY;

		for (Box box : dstClipOnSurface) {

			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// Cuts the box to the source rectangle placed in destination space; an empty cut skips
			// the box.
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
				// The mask origin lies at dstX,dstY.
				int maskIndex = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++, srcIndex++, dstIndex++, maskIndex++) {

					int a = srcRawStorage[srcIndex];
					// Byte read sign-extends; the formula masks it with 0xff.
					int b = dstRawStorage[dstIndex];
					int p = maskRawStorage[maskIndex];

					// 3. ComposeXor

					int alpha = ((a >>> 24) * (255 - (b & 0xff)) + (b & 0xff) * (255 - (a >>> 24)) + 0x7F) / 0xFF;
					// Source alpha 200 over destination 100 gives (31000 + 5500 + 127) / 255 =
					// 143; both fully opaque gives 0.
					if (alpha > 255)
						alpha = 255;
					
					dstRawStorage[dstIndex] = (byte) alpha;

				}
			}
		}

	}
}
