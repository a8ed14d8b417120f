/*
 * Blends a source picture over an a8r8g8b8 destination through a component-alpha mask. The source
 * holds blue in its high byte and red in its low byte. For each channel the result is mask *
 * source + (255 - mask) * destination, rounded and divided by 255. The source alpha byte is not
 * read, so the source counts as opaque. Clip boxes are cut to the source rectangle placed at the
 * destination origin. Each row then sets indices into the source, destination and mask arrays,
 * which step together across the row, and clamped results are packed back into the destination
 * array in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_none.camask_a8r8g8b8;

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

/*
 * RGB24(Src) ---> A8R8G8B8(Dst)
 * 
 * Ca = Sc + (1-Sa)Dc Aa = Sa + (1-Sa)Da
 */
public class ComposeOver implements IComposer {
	/**
	 * Component-alpha mask, read as packed ARGB ints with one int per pixel.
	 */
	private final BufferedImage maskImage;

	public ComposeOver(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface,
			int srcX, int srcY, int dstX,
			int dstY) {
		int srcix;
		int dstix;
		int maskix;
		int x;

		final IDDXDrawable surfaceOwner = dstPicture.getDrawable()
				.getDDXDrawable();
		// The source surface must also be stored as an int array with one pixel per element, since
		// it is indexed with its own stride.
		final IDDXDrawable srcOwner = srcPicture.getDrawable()
				.getDDXDrawable();

		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		final int srcStride = srcBuffer.getStorageStride();

		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData()
				.getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth(); // bufferType=ARGB @
		// int-array

		if (dstClipOnSurface == null) {
			// Without a clip, the whole destination drawable is used.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(
					dstPicture.getDrawable().getDrawableExtents());
		}

		// Clamping a negative source origin to zero and moving the destination origin by the same
		// amount keeps the source-to-destination offset unchanged.
		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

		final Point translation = PictureComposeJ2D
				.getSurfaceTranslation(srcPicture);
		final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		final int toDestX = dstX - srcX;
		final int toDestY = dstY - srcY;

		for (final Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// Each clip box is reduced to the part covered by the source. If nothing is left, dx1
			// >= dx2 or dy1 >= dy2 and the row loops do not run.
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
				// srcix undoes the destination offset, so destination (x, y) reads source (x -
				// toDestX, y - toDestY).
				srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				dstix = y * dstStride + dx1;
				// Mask coordinates count from the destination origin, so mask (0,0) sits at dstX,
				// dstY.
				maskix = (y - dstY) * maskStride + (dx1 - dstX);

				for (x = dx1; x < dx2; x++) {
					final int sv = srcRawStorage[srcix];
					final int dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];

					// alpha
					final int fbA = 255 - (mv >>> 24);
					// The fb values weight the destination by what the mask leaves uncovered.
					// Example for red: mask red 128, source red 200, destination red 100 gives
					// (25600 + 100 * 127 + 127) / 255 = 150.
					final int fbR = 255 - ((mv >>> 16) & 0xff);
					final int fbG = 255 - ((mv >>> 8) & 0xff);
					final int fbB = 255 - ((mv) & 0xff);
					// dest
					int da = ((mv >>> 24) * 255 + ((dv >>> 24) * fbA) + 0x7f) / 255;
					// The opaque source alpha through the mask is the mask alpha. The clamp keeps
					// alpha in 8 bits.
					if (da > 255) {
						da = 255;
					}
					// The low source byte feeds red and the high byte blue, following the b8g8r8
					// layout. Each source channel is scaled by its mask channel.
					int dr = (((mv >>> 16) & 0xff) * (sv & 0xff) + ((dv >>> 16) & 0xff) * fbR + 0x7f)
							/ 255;
					// The clamp keeps each colour channel in 8 bits.
					if (dr > 255) {
						dr = 255;
					}
					int dg = (((mv >>> 8) & 0xff) * ((sv >>> 8) & 0xff) + ((dv >>> 8) & 0xff)
							* fbG + 0x7f)
							/ 255;
					if (dg > 255) {
						dg = 255;
					}
					int db = ((mv & 0xff) * ((sv >>> 16) & 0xff) + ((dv) & 0xff)
							* fbB + 0x7f)
							/ 255;
					if (db > 255) {
						db = 255;
					}
					dstRawStorage[dstix] = da << 24 | dr << 16 | dg << 8
							| db; // a8r8g8b8

					// All three indices move one pixel per column and are recomputed at each row,
					// so differing strides do not matter.
					srcix++;
					dstix++;
					maskix++;
				}
			}
		}
	}
}
