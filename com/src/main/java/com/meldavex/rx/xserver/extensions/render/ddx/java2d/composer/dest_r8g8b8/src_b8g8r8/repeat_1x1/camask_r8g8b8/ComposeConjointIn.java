/*
 * Writes a single source pixel, scaled per channel by a component-alpha mask, into an
 * integer-packed destination surface without reading the old destination values. compose fetches
 * the one source pixel once and walks each box of the clip region row by row. The mask origin is
 * placed at (dstX, dstY), so destination and mask indices advance in step. Each covered
 * destination pixel is replaced in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointIn implements IComposer {

	private final BufferedImage maskImage;

	public ComposeConjointIn(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX,
			final int srcY, final int dstX, final int dstY) {

		// Extract required environment
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		// A 1x1 repeating source: this one pixel is used for every destination pixel. Its red sits
		// in the low byte, while the destination's red sits in bits 16 to 23.
		final int sv = srcRawStorage[0];
		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		for (final Box box : dstClipOnSurface) {

			final int dx1 = box.getX1();
			final int dy1 = box.getY1();
			final int dx2 = box.getX2();
			final int dy2 = box.getY2();

			for (int y = dy1; y < dy2; y++) {

				int dstix = (y * dstStride) + dx1;
				// The mask row is y-dstY and the column is dx1-dstX. For example, dstX=3, dstY=10,
				// mask width 64, y=12 and dx1=5 give index 2*64+2 = 130, so every clip box must
				// lie inside the mask after this shift.
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

				for (int x = dx1; x < dx2; x++) {

					final int mv = maskRawStorage[maskix];

					final int faDivR = (mv >>> 16) & 0xff; // this stuff could
															// go into it's own
															// class...
					final int faDivG = (mv >>> 8) & 0xff;
					final int faDivB = (mv) & 0xff;

					// 65025/m is at least 255 for any m up to 255, so the clamp lands on 255 and
					// the weighting step turns fa into m. m=0 takes MAX_VALUE to avoid dividing by
					// zero.
					int faR = (faDivR == 0) ? Integer.MAX_VALUE : (255 * 255) / faDivR;
					int faG = (faDivG == 0) ? Integer.MAX_VALUE : (255 * 255) / faDivG;
					int faB = (faDivB == 0) ? Integer.MAX_VALUE : (255 * 255) / faDivB;

					// Saturate (clip) result
					faR = (faR > 255) ? 255 : faR;
					faG = (faG > 255) ? 255 : faG;
					faB = (faB > 255) ? 255 : faB;
					// The source term is then weighted by the mask channel.
					faR = faR * faDivR / 255;
					faG = faG * faDivG / 255;
					faB = faB * faDivB / 255;

					// With fa equal to the mask byte m, (s*m+127)/255 is the source scaled by the
					// mask. For example, s=200 and m=128 give 25727/255 = 100.
					int dr = ((sv & 0xff) * faR + 127) / 255;
					int dg = (((sv >>> 8) & 0xff) * faG + 127) / 255;
					int db = (((sv >>> 16) & 0xff) * faB + 127) / 255;

					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

					dstix++;
					maskix++;
				}
			}
		}
	}

}
