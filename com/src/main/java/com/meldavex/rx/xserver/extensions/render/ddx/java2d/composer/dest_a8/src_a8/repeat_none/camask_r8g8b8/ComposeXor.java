/*
 * Blends an 8-bit alpha source onto an 8-bit alpha destination with the Xor operator, writing
 * straight into the destination's byte storage. compose reads both byte arrays and row strides,
 * moves a negative source origin onto the destination, then clips each destination clip box to the
 * source extent plus the surface translation, mapped into destination space. Rows are walked with
 * source, destination and mask indices advancing together. Each destination byte becomes s * (1 -
 * d) + d * (1 - s) in 0..255 fixed point, and a null clip means the whole destination drawable.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_none.camask_r8g8b8;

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
 * A component alpha, src repeat none dst a8 composition render kernel.
 */
public class ComposeXor implements IComposer {

	private final BufferedImage maskImage;

	/**
	 * Construct a new Compose Xor kernel.
	 * @param maskImage The component alpha mask image.
	 */
	public ComposeXor(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		final IDDXDrawable dstDrawable = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcDrawable = srcPicture.getDrawable().getDDXDrawable();

		final ISurfaceBuffer dstSurfaceBuffer = dstDrawable.getBuffer();
		// The cast requires one byte per pixel, and the stride is the number of array elements in
		// a row.
		final byte[] dst = (byte[]) dstSurfaceBuffer.getRawStorage();
		final int dstPitch = dstSurfaceBuffer.getStorageStride();

		final ISurfaceBuffer srcSurfaceBuffer = srcDrawable.getBuffer();
		final byte[] src = (byte[]) srcSurfaceBuffer.getRawStorage();
		final int srcPitch = srcSurfaceBuffer.getStorageStride();

		final int[] mask = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		final int maskPitch = maskImage.getWidth();

		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// Shifting keeps pixels paired: srcY -2 with dstY 5 becomes srcY 0 with dstY 7.
		if (srcX < 0) {
			dstX = dstX - srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY = dstY - srcY;
			srcY = 0;
		}

		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcWidth = srcPicture.getDrawable().getWidth() + translation.x;
		int srcHeight = srcPicture.getDrawable().getHeight() + translation.y;

		int destToSrcX = dstX - srcX;
		int destToSrcY = dstY - srcY;

		for (Box box : dstClipOnSurface) {
			int x1 = box.getX1();
			int y1 = box.getY1();
			int x2 = box.getX2();
			int y2 = box.getY2();

			// Clipping keeps each box inside the source; a box outside it leaves x1 >= x2 or y1 >=
			// y2 and is skipped.
			if (x1 < (srcX + destToSrcX)) {
				x1 = (srcX + destToSrcX);
			}
			if (y1 < (srcY + destToSrcY)) {
				y1 = (srcY + destToSrcY);
			}
			if (x2 > (srcWidth + destToSrcX)) {
				x2 = (srcWidth + destToSrcX);
			}
			if (y2 > (srcHeight + destToSrcY)) {
				y2 = (srcHeight + destToSrcY);
			}

			for (int h = y1; h < y2; ++h) {

				// The source index subtracts the destination-to-source offset, while the
				// destination index uses the clipped coordinates directly.
				int srcIdx = ((h - destToSrcY) * srcPitch) + (x1 - destToSrcX);
				int dstIdx = ((h) * dstPitch) + x1;
				int maskIdx = ((h - dstY) * maskPitch) + (x1 - dstX);

				for (int i = x1; i < x2; ++i, ++srcIdx, ++dstIdx, ++maskIdx) {
					byte a = src[srcIdx];
					byte ao = dst[dstIdx];
					
					int maskVal = mask[maskIdx];

					// s 200 and d 100 give fn 155, fo 55 and (31000 + 5500 + 127) / 255 = 143.
					int fn = 255 - (ao & 0xFF);
					int fo = 255 - (a & 0xFF);
					// t = (s * fn + d * fo) / 255, rounded
					int da = (fn * (a & 0xFF) + (ao & 0xFF) * fo + 127) / 255;

					// The sum s(255 - d) + d(255 - s) is at most 255 * 255, so this clamp only
					// guards.
					if (da > 255) {
						da = 255;
					}

					dst[dstIdx] = (byte)da;


				}
			}

		}
	}
}
