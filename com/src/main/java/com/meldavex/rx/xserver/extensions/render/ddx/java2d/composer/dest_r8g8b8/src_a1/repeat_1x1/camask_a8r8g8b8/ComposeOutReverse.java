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
 * Composes in place into the destination surface's int[] storage, one pixel per int, using only the
 * source bit and the per-channel mask. Each written pixel keeps red, green and blue, with the top
 * byte left zero.
 */
public class ComposeOutReverse implements IComposer {
	private final BufferedImage maskImage;

	public ComposeOutReverse(BufferedImage maskImage) {
		super();
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY,
			int dstX, int dstY) {
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// The surface buffer must be backed by an int[]; other storage fails here with a
		// ClassCastException.
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null) {
			// A null clip means the whole drawable extents are composed.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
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
				// Mask pixel (0,0) lines up with destination (dstX, dstY). Every clip box must lie
				// inside that placed mask, or the index wraps into another row or leaves the
				// array.
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++, dstix++, maskix++) {

					final int dv = dstRawStorage[dstix];

					final int mv = sv * maskRawStorage[maskix];

					// Each destination channel is scaled by the inverse of its component-alpha mask value.
							final int fbR = 255 - ((mv >>> 16) & 0xff);
							final int fbG = 255 - ((mv >>> 8) & 0xff);
							final int fbB = 255 - (mv & 0xff);
							
							// Adding 0x7f rounds to nearest: a value of 200 with mask 64 gives fb
							// 191, and (200*191+127)/255 = 150. The largest result,
							// (255*255+127)/255, is 255, so no clamp is needed.
							int dr = (((dv >>> 16) & 0xff) * fbR + 0x7f) / 0xff;
							int dg = (((dv >>> 8) & 0xff) * fbG + 0x7f) / 0xff;
							int db = ((dv & 0xff) * fbB + 0x7f) / 0xff;

					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

					

				}
			}
		}
	}
}
