/*
 * Combines a masked source with an a8r8g8b8 destination so that each keeps only the part the other
 * leaves uncovered. The source is scaled per channel by the mask and weighted by 255 minus
 * destination alpha. The destination is weighted by 255 minus the matching mask channel. The
 * source holds blue in its high byte and red in its low byte; its alpha byte is not read, so mask
 * alpha takes the place of source alpha. Clip boxes are bounded by the source extent moved to the
 * destination origin. Source, destination and mask indices move together along each row, and
 * results are written back in place.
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
 * Ca = Sc(1-Da) + Dc(1-Sa) Aa = Sa(1-Da) + Da(1-Sa)
 */
public class ComposeXor implements IComposer {
	/**
	 * Component-alpha mask as packed ARGB ints, one int per pixel.
	 */
	private final BufferedImage maskImage;

	public ComposeXor(final BufferedImage maskImage) {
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
		final IDDXDrawable srcOwner = srcPicture.getDrawable()
				.getDDXDrawable();

		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		final int srcStride = srcBuffer.getStorageStride();

		// The mask raster is read as a DataBufferInt, so the mask image must be int-packed.
		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData()
				.getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth(); // bufferType=ARGB @
		// int-array

		if (dstClipOnSurface == null) {
			// A missing clip is replaced by the destination drawable's extent.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(
					dstPicture.getDrawable().getDrawableExtents());
		}

		// Clamping the source origin to zero moves the destination origin by the same amount,
		// keeping toDestX and toDestY unchanged.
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

			// Each box keeps only the part covered by the source. An empty result skips the box
			// because dx1 >= dx2 or dy1 >= dy2.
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
				// srcix maps destination (x, y) back to source (x - toDestX, y - toDestY).
				srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				dstix = y * dstStride + dx1;
				// Mask pixel (0,0) lies at the destination origin dstX, dstY.
				maskix = (y - dstY) * maskStride + (dx1 - dstX);

				for (x = dx1; x < dx2; x++) {
					final int sv = srcRawStorage[srcix];
					final int dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];

					// alpha
					final int fa = 255 - (dv >>> 24);
					final int fbA = 255 - (mv >>> 24);
					final int fbR = 255 - ((mv >>> 16) & 0xff);
					final int fbG = 255 - ((mv >>> 8) & 0xff);
					final int fbB = 255 - ((mv) & 0xff);

					// dest
					int da = ((mv >>> 24) * fa + ((dv >>> 24) * fbA) + 0x7f) / 255;
					// Example: mask alpha 255 over destination alpha 255 gives (0 + 0 + 127) / 255
					// = 0; over destination alpha 0 it gives (65025 + 127) / 255 = 255.
					if (da > 255) {
						da = 255;
					}
					// Red reads the low source byte and blue, further down, the high byte,
					// matching the b8g8r8 layout.
					int dr = ((((sv & 0xff) * ((mv >>> 16) & 0xff) + 0x7f) / 255) * fa + ((dv >>> 16) & 0xff) * fbR + 0x7f)
							/ 255;
					// Each source channel is scaled by its mask channel. The clamp keeps each
					// colour channel in 8 bits.
					if (dr > 255) {
						dr = 255;
					}
					int dg = (((((sv >>> 8) & 0xff) * ((mv >>> 8) & 0xff) + 0x7f) / 255) * fa
							+ ((dv >>> 8) & 0xff) * fbG + 0x7f)
							/ 255;
					if (dg > 255) {
						dg = 255;
					}
					int db = (((((sv >>> 16) & 0xff) * (mv & 0xff) + 0x7f) / 255) * fa + ((dv) & 0xff) * fbB + 0x7f)
							/ 255;
					if (db > 255) {
						db = 255;
					}
					dstRawStorage[dstix] = (da << 24) | (dr << 16)
							| (dg << 8) | db; // a8r8g8b8

					// All three indices step one pixel and are recomputed from their strides at
					// each row.
					srcix++;
					dstix++;
					maskix++;
				}
			}
		}
	}
}
