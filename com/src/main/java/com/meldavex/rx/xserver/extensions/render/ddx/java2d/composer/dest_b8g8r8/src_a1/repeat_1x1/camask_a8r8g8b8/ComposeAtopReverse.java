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
	public class ComposeAtopReverse implements IComposer {

		private final BufferedImage maskImage;

		public ComposeAtopReverse(BufferedImage maskImage) {
			this.maskImage = maskImage;
		}

		/**
		 * Each destination channel is multiplied by the source bit times the matching mask channel,
		 * so with the bit set a mask channel of 255 keeps the colour and 0 clears it; a clear bit
		 * clears every channel.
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

						// Mask red, bits 16 to 23, scales the destination's low byte, and mask
						// blue scales bits 16 to 23, since the two layouts keep red and blue at
						// opposite ends.
						final int fbR =  sv * ((mv >>> 16) & 0xff);
						final int fbG =  sv * ((mv >>> 8) & 0xff);
						final int fbB =  sv * (mv & 0xff);

						// A mask green of 64 and a destination green of 200 give (200 * 64 + 0x7f)
						// / 0xff = 50.
						int dr = ((dv & 0xff) * fbR  + 0x7f) / 0xff;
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
