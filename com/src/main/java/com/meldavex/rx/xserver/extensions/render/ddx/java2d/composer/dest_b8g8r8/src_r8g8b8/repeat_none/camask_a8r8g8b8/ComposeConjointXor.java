/*
 * Blends a source picture into a destination's int pixel array through a per-channel mask, scaling
 * the source by the first factor and the destination by 255 minus the mask channel. compose turns
 * a null clip into the destination extents and shifts the destination origin when the source
 * origin is negative. It trims each clip box to the source rectangle in destination space and
 * walks rows with three indexes advancing together. Red sits in bits 16-23 of source and mask
 * pixels but in bits 0-7 of destination pixels.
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

public class ComposeConjointXor implements IComposer {

	/**
	 * Mask whose int data buffer is indexed with its width as stride, aligned so mask (0,0) falls
	 * on destination (dstX, dstY).
	 */
	private final BufferedImage maskImage;

	public ComposeConjointXor(BufferedImage maskImage) {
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

		int sv, dv;
		int mv, mdr, mdg, mdb;

		int faDivR, faDivG, faDivB;
		int faR, faG, faB;
		int fbR, fbG, fbB;
		int dr, dg, db;

		int sx, dx, mx;
		int sy, dy, my;

		int dx1, dx2, dy1, dy2;

		// With no clip given, the whole destination drawable's extents are composited.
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

		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		// Source point (sx, sy) lands at destination (sx + toDestX, sy + toDestY); these offsets
		// are fixed after the origin shift above.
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
				// The mask index is relative to dstX and dstY, not to the source origin.
				int maskix = (my * maskStride) + mx;

				for (int x = dx1; x < dx2; x++) {
					sv = srcRawStorage[srcix];
					dv = dstRawStorage[dstix];
					mv = maskRawStorage[maskix];
					// 1. mask channels
					mdr = (mv >>> 16) & 0xff;
					mdg = (mv >>> 8) & 0xff;
					mdb = mv & 0xff;

					// 2. source factor per channel: 1 - 1/mask, clamped at 0;
					// zero for a transparent mask channel
					faDivR = (mdr == 0 ? Integer.MAX_VALUE : 65025 / mdr);
					faDivG = (mdg == 0 ? Integer.MAX_VALUE : 65025 / mdg);
					faDivB = (mdb == 0 ? Integer.MAX_VALUE : 65025 / mdb);

					// Any nonzero mask below 255 gives a quotient above 255 (mask 64: 65025/64 =
					// 1016), so fa is 0, and mask 255 gives 255 - 255 = 0.
					faR = faDivR > 255 ? 0 : (255 - faDivR);
					faG = faDivG > 255 ? 0 : (255 - faDivG);
					faB = faDivB > 255 ? 0 : (255 - faDivB);

					// 3. destination factor per channel: 1 - mask
					int fbDiv = 255;
					fbR = ((mv >>> 16) & 0xff);
					fbG = ((mv >>> 8) & 0xff);
					fbB = (mv & 0xff);

					// Multiplying by 255 and dividing by 255 leaves the mask value unchanged, and
					// since it never exceeds 255 the next step always yields 255 minus the mask.
					fbR = (255 * fbR) / 255;
					fbG = (255 * fbG) / 255;
					fbB = (255 * fbB) / 255;

					fbR = fbR > 255 ? 0 : (255 - fbR);
					fbG = fbG > 255 ? 0 : (255 - fbG);
					fbB = fbB > 255 ? 0 : (255 - fbB);

					// 4. use blend formula
					dr = ((sv >>> 16) & 0xff) * faR + (dv & 0xff) * fbR;
					// Example for one channel: destination 200 and mask 64 give fb 191; 200*191 =
					// 38200, plus 127 is 38327, and 38327/255 = 150.
					dr = (dr + 127) / 255;
					if (dr > 255)
						dr = 255;

					dg = ((sv >>> 8) & 0xff) * faG + ((dv >>> 8) & 0xff) * fbG;
					dg = (dg + 127) / 255;
					if (dg > 255)
						dg = 255;

					db = ((sv) & 0xff) * faB + ((dv >>> 16) & 0xff) * fbB;
					db = (db + 127) / 255;
					if (db > 255)
						db = 255;
					// 5. put
					dstRawStorage[dstix] = db << 16 | dg << 8 | dr;

					// The three indexes step one int per pixel; each row recomputes them from its
					// stride, so every row starts at its own offset.
					srcix++;

					dstix++;

					maskix++;
				}
			}
		}
	}

}
