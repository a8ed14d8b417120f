/*
 * Composites an a8r8g8b8 source into a b8g8r8 surface buffer under an r8g8b8 per-channel mask.
 * Each destination byte becomes source times mask plus destination times 255 minus source alpha
 * times mask, all divided by 255 with rounding. compose cuts each clip box to the source rectangle
 * mapped into the destination and walks the rows with three indices stepped together.
 */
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
 * Per channel, adds an a8r8g8b8 source weighted by an r8g8b8 component-alpha mask to a b8g8r8
 * destination scaled by one minus the source alpha times the mask.
 */
public class ComposeAtop implements IComposer {
	/**
	 * Mask pixels hold red in bits 16 to 23 and blue in the low byte, while the destination holds
	 * red low and blue in bits 16 to 23, so the shifts for one channel differ between the two.
	 */
	private final BufferedImage maskImage;

	public ComposeAtop(BufferedImage maskImage) {
		super();
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();

		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		// getData returns a copy of the raster, so the mask is a per-call snapshot. The row stride
		// is assumed to equal the image width.
		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		// With no clip region, the drawable's whole extents are composited.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// A negative source origin is moved to zero and the destination shifts with it, so srcY -2
		// with dstY 5 becomes srcY 0 with dstY 7.
		if (srcX < 0) {
			dstX -= srcX;

			srcX = 0;
		}

		if (srcY < 0) {
			dstY -= srcY;

			srcY = 0;
		}

		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

		int srcX2 = (srcPicture.getDrawable().getWidth() + translation.x);
		int srcY2 = (srcPicture.getDrawable().getHeight() + translation.y);

		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// The box is clamped to the source area placed at dstX,dstY; an empty result makes the
			// loops below skip the box.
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
				int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
				int dstix = (y * dstStride) + dx1;
				// After the clamps, y - dstY and dx1 - dstX start at zero or above, so the mask
				// row and column begin inside the mask.
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

				for (int x = dx1; x < dx2; x++) {
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					// For alpha 255 and mask 128: (32640 + 127) / 255 = 128, so fbR is 127.
					int fbR = 255 - (((sv >>> 24) * ((mv >>> 16) & 0xff) + 127) / 255);
					int fbG = 255 - (((sv >>> 24) * ((mv >>> 8) & 0xff) + 127) / 255);
					int fbB = 255 - (((sv >>> 24) * (mv & 0xff) + 127) / 255);

					// The source counts weighted by the mask; the clamp keeps each channel within a
					// byte.
					int dr = ((((mv >>> 16) & 0xff) * ((sv >>> 16) & 0xff)) + (((dv & 0xff) * fbR)) + 127) / 255;

					if (dr > 255) {
						dr = 255;
					}

					int dg = ((((mv >>> 8) & 0xff) * ((sv >>> 8) & 0xff)) + ((((dv >>> 8) & 0xff) * fbG)) + 127) / 255;

					if (dg > 255) {
						dg = 255;
					}

					int db = (((mv & 0xff) * (sv & 0xff)) + ((((dv >>> 16) & 0xff) * fbB)) + 127) / 255;

					if (db > 255) {
						db = 255;
					}

					// The alpha byte is not carried over; the top byte of the word becomes zero.
					dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

					srcix++;
					dstix++;
					maskix++;
				}
			}

		}
	}
}
