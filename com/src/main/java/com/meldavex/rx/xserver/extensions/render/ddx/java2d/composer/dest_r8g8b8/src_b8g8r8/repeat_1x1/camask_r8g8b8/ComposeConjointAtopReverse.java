/*
 * Blends a single source pixel with an integer-packed destination surface through a per-channel
 * mask, using factors derived from each mask byte. compose reads the one source pixel once and
 * walks each clip box row by row, rewriting destination pixels in place. The mask origin is placed
 * at (dstX, dstY). As traced below, the source factor works out to 0 for every mask byte, so each
 * channel ends as the destination scaled by its mask byte.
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

public class ComposeConjointAtopReverse implements IComposer {

	private final BufferedImage maskImage;

	public ComposeConjointAtopReverse(final BufferedImage maskImage) {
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
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

				for (int x = dx1; x < dx2; x++) {

					final int dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];

					final int faDivR = (mv >>> 16) & 0xff; // this stuff could
															// go into it's own
															// class...
					final int faDivG = (mv >>> 8) & 0xff;
					final int faDivB = (mv) & 0xff;
					// For m from 1 to 254 the quotient exceeds 255, m=255 gives exactly 255, and
					// m=0 takes MAX_VALUE. The next step therefore yields fa=0 in every case,
					// either through the over-255 branch or as 255-255.
					int faR = (faDivR == 0) ? Integer.MAX_VALUE : (255 * 255) / faDivR;
					int faG = (faDivG == 0) ? Integer.MAX_VALUE : (255 * 255) / faDivG;
					int faB = (faDivB == 0) ? Integer.MAX_VALUE : (255 * 255) / faDivB;
					faR = faR > 255 ? 0 : 255 - faR;
					faG = faG > 255 ? 0 : 255 - faG;
					faB = faB > 255 ? 0 : 255 - faB;

					final int fbDiv = 255;
					// 255*m/255 is m itself and never exceeds 255, so fb is the mask byte and the
					// clamp below leaves it unchanged.
					int fbR = (255 * ((mv >>> 16) & 0xff) / 255);
					int fbG = (255 * ((mv >>> 8) & 0xff) / 255);
					int fbB = (255 * ((mv) & 0xff) / 255);
					fbR = (fbR > 255) ? 255 : fbR;
					fbG = (fbG > 255) ? 255 : fbG;
					fbB = (fbB > 255) ? 255 : fbB;

					// With fa=0 and fb=m this reduces to (d*m+127)/255. For example, d=200 and
					// m=128 give 25727/255 = 100. The sum is at most 65152, so the result never
					// passes 255.
					int dr = (((sv & 0xff) * faR) + ((dv >>> 16) & 0xff) * fbR + 127) / 255;
					dr = (dr > 255) ? 255 : dr;
					int dg = ((((sv >>> 8) & 0xff) * faG) + ((dv >>> 8) & 0xff) * fbG + 127) / 255;
					dg = (dg > 255) ? 255 : dg;
					int db = (((((sv >>> 16)) & 0xff) * faB) + ((dv & 0xff) * fbB + 127)) / 255;
					db = (db > 255) ? 255 : db;

					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

					dstix++;
					maskix++;
				}
			}
		}
	}

}
