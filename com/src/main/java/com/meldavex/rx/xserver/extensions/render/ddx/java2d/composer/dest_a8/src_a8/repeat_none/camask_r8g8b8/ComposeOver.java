/*
 * Blends an 8-bit alpha source onto an 8-bit alpha destination with the Over operator, writing
 * straight into the destination's byte storage. compose fetches both byte arrays and row strides,
 * shifts any negative source origin onto the destination, then clips each destination clip box to
 * the source extent mapped into destination space and walks it row by row. Each destination byte
 * becomes s + d * (1 - s) in 0..255 fixed point, and a null clip falls back to the whole
 * destination drawable.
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
public class ComposeOver implements IComposer {

	private final BufferedImage maskImage;

	/**
	 * Construct a new Compose Over kernel.
	 * @param maskImage The component alpha mask image.
	 */
	public ComposeOver(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		final IDDXDrawable dstDrawable = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcDrawable = srcPicture.getDrawable().getDDXDrawable();

		final ISurfaceBuffer dstSurfaceBuffer = dstDrawable.getBuffer();
		// The cast requires a surface stored as one byte per pixel, with the stride counted in
		// array elements per row.
		final byte[] dst = (byte[]) dstSurfaceBuffer.getRawStorage();
		final int dstPitch = dstSurfaceBuffer.getStorageStride();

		final ISurfaceBuffer srcSurfaceBuffer = srcDrawable.getBuffer();
		final byte[] src = (byte[]) srcSurfaceBuffer.getRawStorage();
		final int srcPitch = srcSurfaceBuffer.getStorageStride();

		// The cast requires the mask raster to be backed by a DataBufferInt, and each row is taken
		// to be as many ints as the image is wide.
		final int[] mask = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		final int maskPitch = maskImage.getWidth();

		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// A negative source origin is moved onto the destination so the same pixels stay paired:
		// srcX -3 with dstX 10 becomes srcX 0 with dstX 13.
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

			// A box wholly outside the mapped source rectangle ends with x1 >= x2 or y1 >= y2, so
			// its loops run zero times.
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

				int srcIdx = ((h - destToSrcY) * srcPitch) + (x1 - destToSrcX);
				int dstIdx = ((h) * dstPitch) + x1;
				int maskIdx = ((h - dstY) * maskPitch) + (x1 - dstX);

				for (int i = x1; i < x2; ++i, ++srcIdx, ++dstIdx, ++maskIdx) {
					byte a = src[srcIdx];
					byte ao = dst[dstIdx];

					int maskVal = mask[maskIdx];

					// fo is 255 minus the source alpha; s 128 and d 100 give fo 127 and (32640 +
					// 12700 + 127) / 255 = 178.
					int fo = 255 - (a & 0xFF);
					// t = (s * 255 + d * fo) / 255, rounded
					int t0 = (255 * (a & 0xFF) + (ao & 0xFF) * fo + 127) / 255;

					// With d at most 255 the numerator never exceeds 255 * 255 + 127, so this
					// clamp is only a guard.
					if (t0 > 255) {
						t0 = 255;
					}

					dst[dstIdx] = (byte)t0;


				}
			}

		}
	}
}
