/*
 * Darkens an r8g8b8 destination through a per-channel a8r8g8b8 mask and a single source pixel
 * whose top bit acts as its alpha. compose takes the destination int buffer and stride, and uses
 * the drawable extents when no clip is given. It then walks each clip box row by row, pairing
 * every destination pixel with the mask pixel at the same spot less dstX and dstY. Each channel
 * ends as the destination channel times 255 minus the mask channel, rounded, so a zero source bit
 * leaves the pixels as they were.
 */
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
 * Each destination channel is scaled by 255 minus the source bit times the matching mask channel,
 * which gives the same pixels as ComposeAtop.
 */
public class ComposeConjointAtop implements IComposer {

	private final BufferedImage maskImage;

	public ComposeConjointAtop(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

		//Blend boxes into the final image.
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		// The mask image must be backed by an int buffer, and its width serves as its row stride.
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
				// Mask coordinates are destination coordinates minus dstX and dstY, so each clip
				// box must fall inside the mask placed at that offset.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);

				for (int x = dx1; x < dx2; ++x) {

					int dv = dstRawStorage[dstix];
					// When sv is 0, mv is 0 and every factor below becomes 255, which leaves the
					// pixel unchanged.
					int mv = sv * maskRawStorage[maskix];

					int faDivR = (mv >>> 16) & 0xff;
					int faDivG = (mv >>> 8) & 0xff;
					int faDivB = mv & 0xff;

					int faR = (faDivR == 0) ? Integer.MAX_VALUE : 65025/faDivR;
					int faG = (faDivG == 0) ? Integer.MAX_VALUE : 65025/faDivG;
					int faB = (faDivB == 0) ? Integer.MAX_VALUE : 65025/faDivB;

					if (faR > 255)
						faR = 255;
					if (faG > 255)
						faG = 255;
					if (faB > 255)
						faB = 255;

					int fbDiv = 255;
					// Adding half of 255 before dividing makes this equal the mask channel m for
					// any m from 0 to 255, so the next line always yields 255 minus m.
					int fbR = ((255 * ((mv >>> 16) & 0xff)) + (fbDiv / 2))/fbDiv;
					int fbG = ((255 * ((mv >>> 8) & 0xff)) + (fbDiv / 2))/fbDiv;
					int fbB = ((255 * (mv & 0xff)) + (fbDiv / 2))/fbDiv;

					fbR = fbR > 255 ? 0 : 255-fbR;
					fbG = fbG > 255 ? 0 : 255-fbG;
					fbB = fbB > 255 ? 0 : 255-fbB;


					// Rounded product over 255: channel 200 with mask 128 gives (200*127+127)/255
					// = 100, and mask 255 gives 0.
					int dr = ( ((dv >>> 16) & 0xff) * fbR + 127) / 255;
					int dg = ( ((dv >>> 8) & 0xff) * fbG + 127) / 255;
					int db = ( (dv & 0xff) * fbB + 127) / 255;
					// Only the three colour bytes are set, so the top byte of the stored pixel is
					// 0.
					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

					++dstix;
					++maskix;
				}
			}
		}
	}
}
