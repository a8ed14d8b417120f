package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

	/**
	 * Compose (a8r8g8b8) mask image on to (a1) binary mask image, onto a
	 * (b8g8r8) dest.
	 */
	public class ComposeConjointAtop implements IComposer {

		private final BufferedImage maskImage;

		public ComposeConjointAtop(BufferedImage maskImage) {
			this.maskImage = maskImage;
		}

		/**
		 * The destination colour comes out as in ComposeAtop: each channel is scaled by 255 minus
		 * the source bit times the matching mask channel, with the same rounding.
		 */
		@Override
		public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface,
				final int srcX, final int srcY, final int dstX, final int dstY) {

			IDDXDrawable pixmap = dstPicture.getDrawable().getDDXDrawable();

			ISurfaceBuffer buffer = pixmap.getBuffer();
			int[] picPixels = (int[]) buffer.getRawStorage();

			final int imgStride = buffer.getStorageStride();
			// The top bit of the single source pixel is the source alpha, so sv is 0 or 1.
			final int sv = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;

			// The cast requires an int-backed mask image. getData() returns a copy of the raster,
			// which is only read here.
			int[] maskRawStorage = ((DataBufferInt)(maskImage.getData().getDataBuffer())).getData();
			int maskStride = maskImage.getWidth();

			// No clip in the dstPicture, just use the entire picture bounds.
			if (dstClipOnSurface == null)
				dstClipOnSurface = RegionFactory.getInstance().createRegion(
						dstPicture.getDrawable().getDrawableExtents());

			for (Box b : dstClipOnSurface) {
				final int x1 = b.getX1(), y1 = b.getY1(); // draw from
				final int x2 = b.getX2(), y2 = b.getY2(); // draw to
				for (int y = y1; y < y2; ++y) {

					int dstix = (y * imgStride) + x1;
					// Mask pixel (0,0) lines up with destination (dstX, dstY), and every clip box
					// must fall inside the mask from there.
					int maskix = ( (y - dstY) * maskStride) + (x1 - dstX);
					for (int x = x1; x < x2; ++x) {
						final int dv = picPixels[dstix];
						final int mv = maskRawStorage[maskix];

						int faDivR = (mv >>> 16) & 0xff;
						int faDivG = (mv >>> 8) & 0xff;
						int faDivB = mv & 0xff;

						// A zero mask channel takes the MAX_VALUE branch instead of dividing by
						// zero. Any channel below 255 gives a quotient above 255, e.g. 65025 / 128
						// = 508, so after the clamps faR, faG and faB are always 255.
						int faR = ((faDivR == 0) ? Integer.MAX_VALUE : ((255 * 255) / faDivR));
						int faG = ((faDivG == 0) ? Integer.MAX_VALUE : ((255 * 255) / faDivG));
						int faB = ((faDivB == 0) ? Integer.MAX_VALUE : ((255 * 255) / faDivB));
						if (faR > 255)
							faR = 255;
						if (faG > 255)
							faG = 255;
						if (faB > 255)
							faB = 255;

						// fB = max(1 - (sA / dA), 0)
						int fbDiv = 0xff;
						// With fbDiv fixed at 0xff, the product, at most 65025, divides back to the
						// source bit times the mask channel. So fbR never exceeds 0xff, and the
						// next step always takes 0xff minus that product.
						int fbR = 0xff * sv * ((mv >>> 16) & 0xff) / fbDiv;
						int fbG = 0xff * sv * ((mv >>> 8) & 0xff) / fbDiv;
						int fbB = 0xff * sv * ((mv) & 0xff) / fbDiv;

						fbR = (fbR > 0xff) ? 0 : 0xff - fbR;
						fbG = (fbG > 0xff) ? 0 : 0xff - fbG;
						fbB = (fbB > 0xff) ? 0 : 0xff - fbB;

						int dr = ((dv & 0xff) * fbR + 0x7f) / 0xff;
						int dg = (((dv >>> 8) & 0xff) * fbG + 0x7f) / 0xff;
						int db = (((dv >>> 16) & 0xff) * fbB + 0x7f) / 0xff;

						// Storing the result back into the image
						picPixels[dstix] = (db << 16) | (dg << 8) | dr;
						++dstix;
						++maskix;
					}
				}
			}
		}
	}
