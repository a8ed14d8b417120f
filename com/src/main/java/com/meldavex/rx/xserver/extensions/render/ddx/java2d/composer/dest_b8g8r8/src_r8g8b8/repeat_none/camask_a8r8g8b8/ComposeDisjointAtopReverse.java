/*
 * Blends a source picture into a destination's int pixel array through a per-channel mask, scaling
 * each destination channel by its mask channel. The source term carries the mask times a factor
 * that is 255 only where the mask channel is 0. compose turns a null clip into the destination
 * drawable's extents, moves a negative source origin onto the destination, trims each clip box to
 * the source rectangle mapped into destination space, and walks rows with source, destination and
 * mask indexes kept in step. Source and mask pixels put red in bits 16-23; destination pixels put
 * it in bits 0-7 and are written back that way.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_none.camask_a8r8g8b8;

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

public class ComposeDisjointAtopReverse implements IComposer {

	/**
	 * Mask read from an int data buffer, with a row stride equal to its width, anchored at
	 * destination (dstX, dstY).
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointAtopReverse(BufferedImage maskImage) {
		super();
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		int[] maskRawStorage = ((DataBufferInt) maskImage.getData()
				.getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		int sv, dr, dg, db, dv;
		int mv, mr, mg, mb;

		int faDivR, faDivG, faDivB;
		int faR, faG, faB;
		int fbR, fbG, fbB;

		int sx, dx, mx;
		int sy, dy, my;

		int dx1, dx2, dy1, dy2;

		// A null clip means the whole destination drawable's extents are composited.
		dstClipOnSurface = (dstClipOnSurface == null ? RegionFactory
				.getInstance().createRegion(
						dstPicture.getDrawable().getDrawableExtents())
				: dstClipOnSurface);

		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

		// The source bounds on the right and bottom add the source's surface translation to its
		// width and height.
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

		for (Box box : dstClipOnSurface) {
			dx1 = box.getX1();
			dy1 = box.getY1();
			dx2 = box.getX2();
			dy2 = box.getY2();

			// clip out of source
			dx1 = (dx1 < srcX + toDestX ? srcX + toDestX : dx1);
			dy1 = (dy1 < srcY + toDestY ? srcY + toDestY : dy1);
			dx2 = (dx2 > srcX2 + toDestX ? srcX2 + toDestX : dx2);
			dy2 = (dy2 > srcY2 + toDestY ? srcY2 + toDestY : dy2);

			for (int y = dy1; y < dy2; y++) {
				sx = (dx1 - toDestX);
				sy = (y - toDestY);
				int srcix = (sy * srcStride) + sx;

				dx = dx1;
				dy = y;
				int dstix = (dy * dstStride) + dx;

				mx = (dx1 - dstX);
				my = (y - dstY);
				// Row start in the mask: for dstX 10 and dx1 14, mx is 4, so the mask is read from
				// its fifth column.
				int maskix = (my * maskStride) + mx;

				for (int x = dx1; x < dx2; x++) {
					sv = srcRawStorage[srcix];
					dv = dstRawStorage[dstix];
					mv = maskRawStorage[maskix];
					// 1. mask channels
					mr = (mv >>> 16) & 0xff;
					mg = (mv >>> 8) & 0xff;
					mb = mv & 0xff;

					// 2. get fa for src: if mask is transparent then result
					// factor is 1, otherwise 0
					faDivR = (mr == 0 ? Integer.MAX_VALUE : 0x0 / mr);
					faDivG = (mg == 0 ? Integer.MAX_VALUE : 0x0 / mg);
					faDivB = (mb == 0 ? Integer.MAX_VALUE : 0x0 / mb);

					faR = faDivR > 255 ? 255 : faDivR; // clamp to maximum:1
					faG = faDivG > 255 ? 255 : faDivG;
					faB = faDivB > 255 ? 255 : faDivB;

					// 3. destination factor per channel: mask
					int fbDiv = 255;
					// 255 * (255 - m) / 255 equals 255 - m, so the check below never fires and fb
					// ends as 255 - (255 - m) = m.
					fbR = 255 * (255 - ((mv >>> 16) & 0xff));
					fbG = 255 * (255 - ((mv >>> 8) & 0xff));
					fbB = 255 * (255 - (mv & 0xff));
					fbR = fbR / 255;
					fbG = fbG / 255;
					fbB = fbB / 255;

					fbR = (fbR > 255) ? 0 : 255 - fbR;
					fbG = (fbG > 255) ? 0 : 255 - fbG;
					fbB = (fbB > 255) ? 0 : 255 - fbB;

					// 4. use blend formula
					dr = ((sv >>> 16) & 0xff) * mr * faR / 255 + (dv & 0xff) * fbR;
					// Mask 0 gives fa 255 and fb 0, but the source weighted by that mask is 0, so
					// the result is 0. Mask 255 gives fa 0 and fb 255, so the result is the
					// destination channel.
					dr = (dr + 127) / 255;
					// Middle example: source 100, mask 64 and destination 40 give fa 0, so the
					// source term is 0; 40*64 = 2560, plus 127 is 2687, and 2687/255 = 10.
					if (dr > 255)
						dr = 255;

					dg = ((sv >>> 8) & 0xff) * mg * faG / 255 + ((dv >>> 8) & 0xff) * fbG;
					dg = (dg + 127) / 255;
					if (dg > 255)
						dg = 255;

					db = ((sv) & 0xff) * mb * faB / 255 + ((dv >>> 16) & 0xff) * fbB;
					db = (db + 127) / 255;
					if (db > 255)
						db = 255;
					// 5. put
					dstRawStorage[dstix] = db << 16 | dg << 8 | dr;

					// Indexes step one int per pixel; the next row recomputes all three from their
					// strides.
					srcix++;

					dstix++;

					maskix++;
				}
			}
		}
	}

}
