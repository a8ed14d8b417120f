package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_none.camask_r8g8b8;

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
 * Scales the existing destination pixels by a component-alpha mask times the source alpha. Only
 * the source alpha is read.
 */
public class ComposeConjointInReverse implements IComposer {
	private final BufferedImage maskImage;

	public ComposeConjointInReverse(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY,
											int dstX, int dstY) {
		// Retrieve areas
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		// getData copies the mask raster on each call, and the cast needs an int-backed mask. The
		// mask's top-left pixel sits at dstX,dstY.
		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		// The source alpha scales each mask channel in Fb (alpha_s = Sa * M).
		ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

		// The source picture's size still bounds the written area; of its pixels only the
		// alpha is used.
		final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		final int toDestX = dstX - srcX;
		final int toDestY = dstY - srcY;

		for (final Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			if (dx1 < srcX + toDestX) {
				dx1 = srcX + toDestX;
			}
			if (dy1 < srcY + toDestY) {
				dy1 = srcY + toDestY;
			}
			if (dx2 > srcX2 + toDestX) {
				dx2 = srcX2 + toDestX;
			}
			if (dy2 > srcY2 + toDestY) {
				dy2 = srcY2 + toDestY;
			}

			for (int y = dy1; y < dy2; y++) {
				int dstix = (y * dstStride) + dx1;
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
					int dv = dstRawStorage[dstix], mv = maskRawStorage[maskix];
					int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] >>> 24;

					//Formula is in * ((255 * alpha[0-1]) / 255) or in alpha value [0-255]

					int fbDiv = 0xff;
					// With fbDiv fixed at 255, each factor equals its mask channel times the source
					// alpha, which lies between 0 and 255.
					int fbR = (fbDiv * ((sa * ((mv >>> 16) & 0xff) + 127) / 255) / 0xff);
					int fbG = (fbDiv * ((sa * ((mv >>> 8) & 0xff) + 127) / 255) / 0xff);
					int fbB = (fbDiv * ((sa * (mv & 0xff) + 127) / 255) / 0xff);

					if (fbR > 0xff) {
						fbR = 0xff;
					}
					if (fbG > 0xff) {
						fbG = 0xff;
					}
					if (fbB > 0xff) {
						fbB = 0xff;
					}

					// Channels are read and written in the same byte positions. For example, red
					// 200 under mask 128 and an opaque source becomes (25600 + 127) / 255 = 100.
					int dr = (((dv & 0xff) * fbR + 127) / 0xff);
					int dg = (((dv >>> 8) & 0xff) * fbG + 127) / 0xff;
					int db = (((dv >>> 16) & 0xff) * fbB + 127) / 0xff;

					// The top byte of every written pixel becomes zero.
					dstRawStorage[dstix] = (db << 16) | (dg << 8) | (dr);
				}
			}
		}
	}
}
