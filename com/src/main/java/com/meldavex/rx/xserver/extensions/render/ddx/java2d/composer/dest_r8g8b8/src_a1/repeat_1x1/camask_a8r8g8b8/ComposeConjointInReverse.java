package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_1x1.camask_a8r8g8b8;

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
 * Scales each destination channel by the source bit times the matching mask channel; a mask of 255
 * keeps the channel and a mask of 0 clears it.
 */
public class ComposeConjointInReverse implements IComposer {

	private final BufferedImage maskImage;

	public ComposeConjointInReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

		//Blend boxes into the final image.
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		// The mask must be int-packed, or this cast fails; rows are stepped by the image width.
		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// The top bit of the single source pixel is the source alpha, so sv is 0 or 1, and each
		// channel's source alpha is sv times its mask channel.
		final int sv = ((int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;
		for (Box box : dstClipOnSurface) {

			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			for (int y = dy1; y < dy2; y++) {
				int dstix = y * dstStride + dx1;
				// Mask pixel (0,0) lines up with destination (dstX, dstY); clip boxes must lie
				// inside the mask.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);

				for (int x = dx1; x < dx2; ++x) {

					int dv = dstRawStorage[dstix];
					int mv = sv * maskRawStorage[maskix];

					int fbDiv = 255;
					// With a divisor of 255 this rounds back to the channel itself: 128 gives
					// 32767 / 255 = 128.
					int fbR = ((255 * ((mv >>> 16) & 0xff)) + (fbDiv / 2))/fbDiv;
					int fbG = ((255 * ((mv >>> 8) & 0xff)) + (fbDiv / 2))/fbDiv;
					int fbB = ((255 * (mv & 0xff)) + (fbDiv / 2))/fbDiv;

					if (fbR > 255)
						fbR = 255;
					if (fbG > 255)
						fbG = 255;
					if (fbB > 255)
						fbB = 255;

					// The rounded divide keeps each channel in 0..255: 200 * 128 + 127 = 25727,
					// and 25727 / 255 = 100.
					int dr = ( ((dv >>> 16) & 0xff) * fbR + 127) / 255;
					int dg = ( ((dv >>> 8) & 0xff) * fbG + 127) / 255;
					int db = ( (dv & 0xff) * fbB + 127) / 255;
					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

					++dstix;
					++maskix;
				}
			}
		}
	}

}
