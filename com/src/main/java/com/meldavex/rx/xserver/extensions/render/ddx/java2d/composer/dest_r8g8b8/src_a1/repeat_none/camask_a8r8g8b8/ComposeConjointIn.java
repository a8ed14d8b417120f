/*
 * Sets every destination pixel in the clip to 0x000000, after the clip is narrowed to the source
 * rectangle placed at the destination offset. The source supplies only its width, height and
 * surface translation, which bound the written area; none of its pixels are read. A null clip
 * falls back to the destination drawable's extents. Each clip box is clamped, then walked row by
 * row, with the destination and mask indices moving together.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_none.camask_a8r8g8b8;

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

public class ComposeConjointIn implements IComposer {
	final private BufferedImage maskImage;

	public ComposeConjointIn(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

		// dst
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		//mask
		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();

		int mv;
		int dr, dg, db;

		// if clip not specified, assume surface size
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// make sure we start from positive coords
		if (srcX < 0) {
			// A negative source origin shifts the destination by the same amount, so the skipped
			// source columns are not drawn. For example, srcX=-3 and dstX=10 become srcX=0 and
			// dstX=13.
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

		// XRender axis related to drawable origin, so need to compensate to
		// user axis
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

		// make sure we don't access "out of source"
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		// A destination coordinate equals the source coordinate plus this offset.
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

		for (Box box: dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// Clamps the box to the source rectangle in destination space. If this leaves dx1 >=
			// dx2 or dy1 >= dy2, the loops below do not run.
			if (dx1 < srcX +toDestX) {
				dx1 = srcX + toDestX;
			}
			if (dy1 < srcY +toDestY) {
				dy1 = srcY +toDestY;
			}

			if (dx2 > srcX2 +toDestX) {
				dx2 = srcX2 +toDestX;
			}
			if (dy2 > srcY2 +toDestY) {
				dy2 = srcY2 +toDestY;
			}

			for (int y = dy1; y < dy2; y++) {

				// calc indices
				int dstix = y * dstStride + dx1;
				// The mask is addressed relative to dstX/dstY, so mask pixel (0,0) sits at the
				// destination origin.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);

				for (int x = dx1; x < dx2; x++) {

					// mask value
					mv = maskRawStorage[maskix];

					// calc result
					dr = dg = db = 0;

					// modify destination
					dstRawStorage[dstix] = dr << 16 | dg << 8 | db;

					dstix++;
					maskix++;
				}
			}
		}

	}
}
