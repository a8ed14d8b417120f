/*
 * Adds a masked source into an a8r8g8b8 destination while limiting the added amount to the room
 * left by destination alpha. Each source channel is scaled by its mask channel and then by a
 * factor min(255, 255 * (255 - Da) / mask channel); the result is added to the destination
 * channel. The source holds blue in its high byte and red in its low byte, and its alpha byte is
 * not read. Clip boxes are cut to the source rectangle moved to the destination origin. Source,
 * destination and mask indices step together along each row, and clamped results are written back
 * in place.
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
 * Ca = Sc.Mc.fa + Dc, fa = min(1, (1-Da)/Mc) Aa = Ma.fa + Da
 */
public class ComposeSaturate implements IComposer {
	/**
	 * Component-alpha mask as packed ARGB ints, one per pixel.
	 */
	private final BufferedImage maskImage;

	public ComposeSaturate(final BufferedImage maskImage) {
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
		// Source pixels come from the source surface's int array, indexed with its own stride.
		final int srcStride = srcBuffer.getStorageStride();

		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData()
				.getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth(); // bufferType=ARGB @
		// int-array

		if (dstClipOnSurface == null) {
			// A null clip falls back to the whole drawable extent.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(
					dstPicture.getDrawable().getDrawableExtents());
		}

		// A negative source origin is moved to zero together with the destination origin, so the
		// offset between them stays fixed.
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

			// Boxes are cut to the source rectangle placed on the destination. A box left empty
			// has dx1 >= dx2 or dy1 >= dy2 and is skipped by the loops.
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
				// Destination (x, y) reads source (x - toDestX, y - toDestY).
				srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				dstix = y * dstStride + dx1;
				// The mask is indexed from the destination origin dstX, dstY.
				maskix = (y - dstY) * maskStride + (dx1 - dstX);

				for (x = dx1; x < dx2; x++) {
					final int sv = srcRawStorage[srcix];
					final int dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];

					// alpha
					final int faDivA = mv >>> 24;
					final int faDivR = (mv >>> 16) & 0xff;
					final int faDivG = (mv >>> 8) & 0xff;
					final int faDivB = (mv) & 0xff;

					// All four factors use destination alpha, not the destination colour channels.
					// Example: Da 155 with mask 200 gives 255 * 100 / 200 = 127, and with mask 50
					// gives 510, which is clamped below. A zero mask channel avoids division by
					// zero with Integer.MAX_VALUE, and the clamp turns it into 255.
					int faA = faDivA == 0 ? Integer.MAX_VALUE : 255
							* (255 - (dv >>> 24)) / faDivA;
					int faR = faDivR == 0 ? Integer.MAX_VALUE : 255
							* (255 - (dv >>> 24)) / faDivR;
					int faG = faDivG == 0 ? Integer.MAX_VALUE : 255
							* (255 - (dv >>> 24)) / faDivG;
					int faB = faDivB == 0 ? Integer.MAX_VALUE : 255
							* (255 - (dv >>> 24)) / faDivB;

					// Capping each factor at 255 keeps it at most one in 8-bit scale.
					if (faA > 255) {
						faA = 255;
					}
					if (faR > 255) {
						faR = 255;
					}
					if (faG > 255) {
						faG = 255;
					}
					if (faB > 255) {
						faB = 255;
					}

					// dest
					int da = ((faDivA * faA + 0x7f) / 255 + (dv >>> 24));
					// Alpha is the mask alpha scaled by faA, plus the destination alpha.
					if (da > 255) {
						da = 255;
					}
					// The source low byte goes to red and the high byte to blue, matching b8g8r8.
					// Each source channel is scaled by its mask channel.
					int dr = ((((sv & 0xff) * faDivR + 0x7f) / 255) * faR + 255 * ((dv >>> 16) & 0xff)
							+ 0x7f)
							/ 255;
					// 255 * Dc divided by 255 adds back the destination channel. Example: source
					// 200, mask 255, factor 255, destination 100 gives (200 * 255 + 25500 + 127) /
					// 255 = 300, clamped to 255.
					if (dr > 255) {
						dr = 255;
					}
					int dg = (((((sv >>> 8) & 0xff) * faDivG + 0x7f) / 255) * faG + 255 * ((dv >>> 8) & 0xff)
							+ 0x7f)
							/ 255;
					if (dg > 255) {
						dg = 255;
					}
					int db = (((((sv >>> 16) & 0xff) * faDivB + 0x7f) / 255) * faB + 255 * (dv & 0xff)
							+ 0x7f)
							/ 255;
					if (db > 255) {
						db = 255;
					}
					dstRawStorage[dstix] = (da << 24) | (dr << 16)
							| (dg << 8) | db; // a8r8g8b8

					// The three indices advance together and are rebuilt at each row from their
					// strides.
					srcix++;
					dstix++;
					maskix++;
				}
			}
		}
	}
}
