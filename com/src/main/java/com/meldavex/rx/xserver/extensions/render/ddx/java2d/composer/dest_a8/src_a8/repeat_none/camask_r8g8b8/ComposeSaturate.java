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
public class ComposeSaturate implements IComposer {

	private final BufferedImage maskImage;

	/**
	 * Construct a new Compose Saturate kernel.
	 * @param maskImage The component alpha mask image.
	 */
	public ComposeSaturate(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		final IDDXDrawable dstDrawable = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcDrawable = srcPicture.getDrawable().getDDXDrawable();

		final ISurfaceBuffer dstSurfaceBuffer = dstDrawable.getBuffer();
		// The cast needs storage with one byte per pixel, so the stride counts both bytes and
		// pixels.
		final byte[] dst = (byte[]) dstSurfaceBuffer.getRawStorage();
		final int dstPitch = dstSurfaceBuffer.getStorageStride();

		final ISurfaceBuffer srcSurfaceBuffer = srcDrawable.getBuffer();
		final byte[] src = (byte[]) srcSurfaceBuffer.getRawStorage();
		final int srcPitch = srcSurfaceBuffer.getStorageStride();

		// The pitch assumes each mask row is exactly the image width.
		final int[] mask = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		final int maskPitch = maskImage.getWidth();

		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// Shifting both origins together keeps source and destination pixels aligned when the
		// source starts left of or above zero.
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

			// Clamping to the source's footprint keeps reads inside the source. If the box ends up
			// empty, the row loop runs zero times.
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
				// The mask is indexed from the adjusted destination origin, so its first pixel
				// lines up with dstX and dstY.
				int maskIdx = ((h - dstY) * maskPitch) + (x1 - dstX);

				for (int i = x1; i < x2; ++i, ++srcIdx, ++dstIdx, ++maskIdx) {
					byte a = src[srcIdx];
					byte ao = dst[dstIdx];

					int maskVal = mask[maskIdx];

					int minA = 255;
					// source factor is the free destination coverage over the source alpha, capped
					// at 1 (a zero source takes MAX_VALUE), destination factor is 1
					int fn = (a & 0xFF) == 0 ? Integer.MAX_VALUE : 255 * (255 - (ao & 0xFF)) / (a & 0xFF);
					if (fn > 255) {
						fn = 255;
					}
					// t = (s * fn + d * 255) / 255, rounded
					int dat = ((a & 0xFF) * fn + 255 * (ao & 0xFF) + 127) / 255;

					// s * fn is at most the free coverage times 255, so the numerator never exceeds
					// 255 * 255 + 127 and this clamp is only a guard; s 200 and d 100 give fn 197
					// and (39400 + 25500 + 127) / 255 = 255.
					if (dat > 255) {
						dat = 255;
					}

					dst[dstIdx] = (byte)dat;


				}
			}

		}
	}
}
