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
 * Multiplies each destination channel by the source bit times the matching mask byte, treating 255
 * as 1.0, within the clip.
 */
public class ComposeInReverse implements IComposer {
	private final BufferedImage maskImage;

	public ComposeInReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX,
			final int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		
		// The mask must be int-backed or the cast throws; its low byte scales red, the next green,
		// the third blue, and the top byte is ignored.
		int[] maskRawStorage = ((DataBufferInt) maskImage.getData()
				.getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		// A null clip means the whole drawable.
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
					int fbR = ( (mv & 0xff));
					int fbG = ( ((mv >>> 8) & 0xff));
					int fbB = ( ((mv >>> 16) & 0xff));
					
					// compute d

					int dr = ((((dv >>> 16) & 0xff) * fbR + 127) / 255);
					// Example: green 180 with mask 128 gives (23040 + 127) / 255 = 90.
					int dg = (((((dv >>> 8) & 0xff)) * fbG + 127) / 255);
					int db = ((((dv) & 0xff) * fbB + 127) / 255);

					// compute dstPixel
					int dstPixel = (dr << 16 | dg << 8 | db);

					dstRawStorage[dstix] = dstPixel;
					
				}
			}
		}
	}

}
