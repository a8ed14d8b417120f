package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_none.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Conjoint OVER of an r8g8b8 source onto an a8r8g8b8 destination through a per-channel a8r8g8b8
 * mask, with no source repeat. Source alpha bits are never read; the source counts as fully
 * opaque and is scaled by the mask.
 */
public class ComposeConjointOver implements IComposer {

	private final BufferedImage maskImage;

	public ComposeConjointOver(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY,
			int dstX, int dstY) {

		// fetch write info from dst
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		// dst
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		// src
		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		final int srcStride = srcBuffer.getStorageStride();

		// mask
		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		// The cast only holds for an int-backed image; the mask is read as one int per pixel, with
		// rows exactly the image width.
		final int maskStride = maskImage.getWidth();

		// clipping on drawable boundaries
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(
					dstPicture.getDrawable().getDrawableExtents());
		}

		// clipping to src
		if (srcX < 0) {
			// Moving dst by the same amount keeps toDestX unchanged; e.g. srcX -3, dstX 10 becomes
			// srcX 0, dstX 13.
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

		// dst clipping vars
		final java.awt.Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		// Far edge of the source in surface coordinates; each box is cut to the source area mapped
		// into the destination.
		final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		final int toDestX = dstX - srcX;
		final int toDestY = dstY - srcY;

		// composition operation
		for (final Box box : dstClipOnSurface) {

			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			if (dx1 < (srcX + toDestX)) {
				dx1 = srcX + toDestX;
			}
			if (dy1 < (srcY + toDestY)) {
				dy1 = srcY + toDestY;
			}
			if (dx2 > (srcX2 + toDestX)) {
				dx2 = srcX2 + toDestX;
			}
			if (dy2 > (srcY2 + toDestY)) {
				dy2 = srcY2 + toDestY;
			}

			for (int y = dy1; y < dy2; y++) {

				// srcix and dstix can have different values due to
				// src position for boxes which are cut off
				int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
				// Box coordinates are surface coordinates, so dst storage is indexed without
				// translation.
				int dstix = (y * dstStride) + (dx1);
				// The mask origin sits at (dstX, dstY) as adjusted above.
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

				for (int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++) {
					final int sv = srcRawStorage[srcix];
					final int dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];

					// calculate fact for dest
					final int fbDiv = dv >>> 24;
					// Per-channel dest factor 1 - min(1, mask/dstAlpha) on a 0..255 scale. Dest
					// alpha 0 gives MAX_VALUE, which becomes factor 0 below. E.g. mask 0x80 over
					// dst alpha 0xff gives 128, so factor 127; mask 0xff over dst alpha 0x80 gives
					// 508, so factor 0.
					int fbA = fbDiv == 0 ? Integer.MAX_VALUE : (0xff * (mv >>> 24)) / fbDiv;
					int fbR = fbDiv == 0 ? Integer.MAX_VALUE : (0xff * ((mv >>> 16) & 0xff)) / fbDiv;
					int fbG = fbDiv == 0 ? Integer.MAX_VALUE : (0xff * ((mv >>> 8) & 0xff)) / fbDiv;
					int fbB = fbDiv == 0 ? Integer.MAX_VALUE : (0xff * (mv & 0xff)) / fbDiv;

					fbA = fbA > 0xff ? 0 : 0xff - fbA;
					fbR = fbR > 0xff ? 0 : 0xff - fbR;
					fbG = fbG > 0xff ? 0 : 0xff - fbG;
					fbB = fbB > 0xff ? 0 : 0xff - fbB;

					// The source factor is fixed at 0xff; adding 0x7f rounds the division by 0xff.
					// The opaque source alpha is scaled by the mask alpha.
					int da = ((0xff * (mv >>> 24)) + ((dv >>> 24) * fbA) + 0x7f) / 0xff;
					if (da > 0xff) {
						da = 0xff;
					}
					// Masked source colour plus scaled dest colour can pass 0xff, hence the clamp.
					int dr = ((((sv >>> 16) & 0xff) * ((mv >>> 16) & 0xff)) + (((dv >>> 16) & 0xff) * fbR) + 0x7f) / 0xff;
					if (dr > 0xff) {
						dr = 0xff;
					}
					int dg = ((((sv >>> 8) & 0xff) * ((mv >>> 8) & 0xff)) + (((dv >>> 8) & 0xff) * fbG) + 0x7f) / 0xff;
					if (dg > 0xff) {
						dg = 0xff;
					}
					int db = (((sv & 0xff) * (mv & 0xff)) + ((dv & 0xff) * fbB) + 0x7f) / 0xff;
					if (db > 0xff) {
						db = 0xff;
					}
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
				}
			}
		}
	}
}
