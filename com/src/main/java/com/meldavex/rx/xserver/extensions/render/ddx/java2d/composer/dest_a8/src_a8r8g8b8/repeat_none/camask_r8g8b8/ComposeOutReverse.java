/*
 * Applies the out-reverse operator to an 8-bit alpha destination from a 32-bit ARGB source, so
 * each destination byte keeps only the share the source alpha leaves uncovered. compose reads the
 * raw destination bytes, source ints and mask ints. It falls back to the destination drawable's
 * extents when no clip is given, moves negative source offsets onto the destination origin, then
 * walks every clip box cut to the source rectangle. Source, destination and mask indices advance
 * together along each row, and the result overwrites the destination in place.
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

/**
 * Scales each byte of an 8-bit destination that lies inside both the clip and the source rectangle
 * placed at dstX,dstY by one minus the source alpha.
 */
public class ComposeOutReverse implements IComposer {

	/**
	 * Held for the composer's lifetime; compose reads its int data buffer and uses its width as
	 * the mask row stride.
	 */
	private final BufferedImage maskImage;

	public ComposeOutReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// The cast needs byte-array storage, one byte per pixel; any other storage type throws
		// ClassCastException.
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		// One packed int per source pixel, with alpha in the top 8 bits.
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		// The cast needs the mask image to be backed by a DataBufferInt.
		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// Clip the x,y (source offsets) to 0,0
		if (srcX < 0) {
			// The destination moves by the same amount so the pixel pairing holds: srcX -3 with
			// dstX 10 becomes srcX 0 with dstX 13.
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
		// A destination column equals the source column plus toDestX, and likewise for rows.
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

		for (Box box : dstClipOnSurface) {

			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// Intersects the box with the source rectangle moved into destination space; if
			// nothing is left, dx1 >= dx2 or dy1 >= dy2 and the loops below do nothing.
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

				int dstIndex = y * dstStride + dx1;
				// The mask is placed with its origin at dstX,dstY, not at the source origin.
				int maskIndex = (y - dstY) * maskStride + (dx1 - dstX);
				int srcIndex = (y - toDestY) * srcStride + (dx1 - toDestX);
				for (int x = dx1; x < dx2; x++, srcIndex++, dstIndex++, maskIndex++) {

					// The byte read sign-extends, so the formula masks it with 0xff.
					int a = dstRawStorage[dstIndex];
					int p = maskRawStorage[maskIndex];

					// 3. ComposeOutReverse

					int Fd = 0xFF - (srcRawStorage[srcIndex] >>> 24);
					// Under an opaque source Fd is 0 and this is (a*0 + 127) / 255, which is 0.

					int alpha = ((a & 0xff) * Fd + 0x7F) / 0xFF;
					// With a destination of 200 and a source alpha of 64, Fd is 191 and this
					// stores (38200 + 127) / 255 = 150.
					dstRawStorage[dstIndex] = (byte) alpha;

				}
			}
		}

	}
}
