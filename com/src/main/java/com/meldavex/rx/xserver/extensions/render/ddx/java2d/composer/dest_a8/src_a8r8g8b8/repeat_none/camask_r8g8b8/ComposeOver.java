/*
 * Composites a 32-bit ARGB source over an 8-bit alpha destination. compose pulls the raw
 * destination bytes, source ints and mask ints. When no clip is given it uses the destination
 * drawable's full extents, and it shifts negative source offsets onto the destination. It then
 * walks each clip box cut to the translated source rectangle, advancing source, destination and
 * mask indices together along each row. Every visited destination byte becomes source alpha plus
 * the destination scaled by one minus that alpha.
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
 * Composites a 32-bit ARGB source into an 8-bit alpha-only destination. Only the alpha channels
 * reach the result.
 */
public class ComposeOver implements IComposer {

	/**
	 * Mask image whose int buffer and width drive the mask indexing in compose.
	 */
	private final BufferedImage maskImage;

	public ComposeOver(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// Destination storage must be a byte array; any other type fails the cast.
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null) {
			// With no clip, the whole destination drawable is composited.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// Clip the x,y (source offsets) to 0,0
		if (srcX < 0) {
			// The destination shifts by the same amount, keeping source and destination pixels
			// paired.
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

		// The translation added to the source size gives the source's right and bottom bounds in
		// its own surface coordinates.
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

		// Default for stright ZERO:
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

		for (Box box : dstClipOnSurface) {

			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// Clipping the box to the source rectangle keeps the source index inside the drawn
			// area; an empty result skips the box.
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

				// Subtracting toDestY and toDestX maps the destination pixel back to its source
				// pixel.
				int srcIndex = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstIndex = y * dstStride + dx1;
				// Mask coordinates are measured from dstX,dstY.
				int maskIndex = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++, srcIndex++, dstIndex++, maskIndex++) {

					int a = srcRawStorage[srcIndex];
					// Sign-extended byte, masked with 0xff in the formula.
					int b = dstRawStorage[dstIndex];
					int p = maskRawStorage[maskIndex];

					// Source alpha channel
					a = a >>> 24;

					// 3. ComposeOver

					int alpha = ((a & 0xff) * 255 + (b & 0xff) * (255 - a) + 0x7F) / 0xFF;
					// The destination shows through one minus the source alpha. For example, 200
					// over 100 gives (51000 + 5500 + 127) / 255 = 222.
					if (alpha > 255)
						alpha = 255;
					
					// A fully opaque source stores 255 whatever the destination held, since (65025
					// + 127) / 255 = 255.
					dstRawStorage[dstIndex] = (byte) alpha;

				}
			}
		}

	}
}
