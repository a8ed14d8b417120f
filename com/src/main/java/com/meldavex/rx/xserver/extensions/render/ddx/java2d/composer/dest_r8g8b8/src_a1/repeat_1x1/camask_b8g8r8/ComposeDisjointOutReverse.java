package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_1x1.camask_b8g8r8;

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
 * Scales each destination channel by 255 minus the source bit times its mask byte, so full coverage
 * clears the channel and zero coverage keeps it.
 */
public class ComposeDisjointOutReverse implements IComposer {
	private final BufferedImage maskImage;

	public ComposeDisjointOutReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX,
			final int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		
		// Mask ints carry red coverage in the low byte, green in the next and blue in the third,
		// matching the destination shifts below.
		int[] maskRawStorage = ((DataBufferInt) maskImage.getData()
				.getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance()
					.createRegion(
							dstPicture.getDrawable()
									.getDrawableExtents());
		}

		// The top bit of the single source pixel is the source alpha, so sv is 0 or 1, and each
		// channel's source alpha is sv times its mask channel.
		final int sv = ((int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;
		for (Box box : dstClipOnSurface) {

			final int dx1 = box.getX1();
			final int dy1 = box.getY1();
			final int dx2 = box.getX2();
			final int dy2 = box.getY2();

			for (int y = dy1; y < dy2; y++) {

				int dstix = y * dstStride + dx1;
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);

				for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
					int dv = dstRawStorage[dstix];
					int mv = sv * maskRawStorage[maskix];

					// compute fb
					int fbDiv = 255;
					int fbR = 255 * (255 - (mv & 0xff)) / 255;
					int fbG = 255 * (255 - ((mv >>> 8) & 0xff)) / 255;
					int fbB = 255 * (255 - ((mv >>> 16) & 0xff)) / 255;
					
					// 255 * (255 - m) / 255 is exact and stays within 0..255, so these clamps
					// leave fb unchanged.
					if (fbR > 255) {
						fbR = 255;
					}
					if (fbG > 255) {
						fbG = 255;
					}
					if (fbB > 255) {
						fbB = 255;
					}

					// compute d

					int dr = ((((dv >>> 16) & 0xff) * fbR + 127) / 255);
					int dg = (((((dv >>> 8) & 0xff)) * fbG + 127) / 255);
					int db = ((((dv) & 0xff) * fbB + 127) / 255);

					// compute dstPixel
					int dstPixel = (dr << 16 | dg << 8 | db);

					// The top byte of the written pixel is always zero.
					dstRawStorage[dstix] = dstPixel;
					
				}
			}
		}
	}

}
