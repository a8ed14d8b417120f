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
 * Adds each source channel weighted by the mask to the destination channel, weighted by 255 minus
 * the source alpha times the mask, and clamps to 255.
 */
public class ComposeConjointOver implements IComposer {
	private final BufferedImage maskImage;

	public ComposeConjointOver(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY,
											int dstX, int dstY) {
		// Retrieve areas
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		final int srcStride = srcBuffer.getStorageStride();

		// getData copies the mask raster on each call, and the cast needs an int-backed mask. The
		// mask's top-left pixel sits at dstX,dstY.
		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// A negative source origin moves the destination start by the same amount, so the pixels
		// stay paired.
		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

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

			// srcX + toDestX equals dstX, so the source and mask indices stay non-negative, and an
			// empty box writes nothing.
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
				int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
				int dstix = (y * dstStride) + dx1;
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++) {
					int sv = srcRawStorage[srcix], dv = dstRawStorage[dstix], mv = maskRawStorage[maskix];

					// Masked source plus destination weighted by the inverse mask, clamped to 255

					int fbDiv = 0xff;
					int fbR = (fbDiv * (((sv >>> 24) * ((mv >>> 16) & 0xff) + 127) / 255) / 0xff);
					int fbG = (fbDiv * (((sv >>> 24) * ((mv >>> 8) & 0xff) + 127) / 255) / 0xff);
					int fbB = (fbDiv * (((sv >>> 24) * (mv & 0xff) + 127) / 255) / 0xff);

					// A mask of 0 keeps the whole destination term, and a mask of 255 under an
					// opaque source drops it.
					fbR = (fbR > 0xff) ? 0x00 : 0xff - fbR;
					fbG = (fbG > 0xff) ? 0x00 : 0xff - fbG;
					fbB = (fbB > 0xff) ? 0x00 : 0xff - fbB;

					// The source term is scaled by the mask so that one division with +127 rounds
					// the whole sum. For example, opaque source 100, destination 200 and mask 128
					// give (12800 + 25400 + 127) / 255 = 150.
					int dr = (((mv >>> 16) & 0xff) * ((sv >>> 16) & 0xff) + (dv & 0xff) * fbR + 127) / 0xff;
					// The clamp keeps a result above 255 from spilling into the green byte when
					// packed.
					if (dr > 0xff) {
						dr = 0xff;
					}

					int dg = (((mv >>> 8) & 0xff) * ((sv >>> 8) & 0xff) + ((dv >>> 8) & 0xff) * fbG + 127) / 0xff;
					if (dg > 0xff) {
						dg = 0xff;
					}

					int db = ((mv & 0xff) * (sv & 0xff) + ((dv >>> 16) & 0xff) * fbB + 127) / 0xff;
					if (db > 0xff) {
						db = 0xff;
					}

					// Source red and blue are swapped into the destination layout, and the top
					// byte is written as zero.
					dstRawStorage[dstix] = (db << 16) | (dg << 8) | (dr);
				}
			}
		}
	}
}
