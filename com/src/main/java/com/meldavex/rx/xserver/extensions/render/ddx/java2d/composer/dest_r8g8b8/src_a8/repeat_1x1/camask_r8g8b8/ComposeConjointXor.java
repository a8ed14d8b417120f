package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_1x1.camask_r8g8b8;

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
 * Scales each destination channel by 255 minus the source alpha times the matching mask channel, so
 * a 255 mask channel clears that channel.
 */
public class ComposeConjointXor implements IComposer {

	private final BufferedImage maskImage;

	public ComposeConjointXor(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface,
			final int srcX, final int srcY, final int dstX, final int dstY) {

		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

		// Get direct access to the drawable pixels.
		//
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		// Get direct access to the mask pixels.
		//
		final int[] maskRawStorage = ((DataBufferInt) this.maskImage.getData().getDataBuffer()).getData();
		final int maskStride = this.maskImage.getWidth();

		// A null clip means the whole drawable extents.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// Clip is on surface local coordinates.
		//
		// The single source pixel is the source alpha, and each channel's source alpha is it times
		// that mask channel (rounded x*y/255), which the loop folds into the mask value.
		final int sa = ((byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] & 0xff;
		for (final Box box : dstClipOnSurface) {

			final int dx1 = box.getX1();
			final int dy1 = box.getY1();
			final int dx2 = box.getX2();
			final int dy2 = box.getY2();

			for (int y = dy1; y < dy2; y++) {
				int dstix = y * dstStride + dx1;
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

				for (int x = dx1; x < dx2; x++) {
					final int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					mv = (sa * (mv >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (mv >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (mv & 0xff) + 127) / 255;

					final int faDivR = (mv >>> 16) & 0xFF;
					final int faDivG = (mv >>> 8) & 0xFF;
					final int faDivB = (mv) & 0xFF;

					// A zero mask channel maps to Integer.MAX_VALUE so there is no division by
					// zero. For a channel of 1 to 255, 65025 divided by the channel is at least
					// 255. For example, 65025 / 255 = 255, which becomes 0 below.
					int faR = faDivR == 0 ? Integer.MAX_VALUE : (255 * 255 / faDivR);
					int faG = faDivG == 0 ? Integer.MAX_VALUE : (255 * 255 / faDivG);
					int faB = faDivB == 0 ? Integer.MAX_VALUE : (255 * 255 / faDivB);

					faR = faR > 255 ? 0 : 255 - faR;
					faG = faG > 255 ? 0 : 255 - faG;
					faB = faB > 255 ? 0 : 255 - faB;

					final int fbDiv = 255;

					// For a channel of 0 to 255 this gives the channel back.
					int fbR = fbDiv * ((mv >>> 16) & 0xFF) / fbDiv;
					int fbG = fbDiv * ((mv >>> 8) & 0xFF) / fbDiv;
					int fbB = fbDiv * ((mv) & 0xFF) / fbDiv;

					// This inverts the factor. For example, a mask channel of 200 gives 55.
					fbR = fbR > 255 ? 0 : 255 - fbR;
					fbG = fbG > 255 ? 0 : 255 - fbG;
					fbB = fbB > 255 ? 0 : 255 - fbB;

					// This is a rounded multiply by fb/255. For example, 180 * 55 + 127 = 10027,
					// and 10027 / 255 = 39.
					final int dr = ((((dv >>> 16) & 0xFF) * fbR) + 127) / 255;
					final int dg = ((((dv >>> 8) & 0xFF) * fbG) + 127) / 255;
					final int db = ((((dv) & 0xFF) * fbB) + 127) / 255;

					// The top byte is always written as 0.
					dstRawStorage[dstix] = ((dr & 0xFF) << 16) |
							((dg & 0xFF) << 8) |
							((db & 0xFF) << 0);

					dstix++;
					maskix++;
				}
			}
		}
	}
}
