/*
 * Recomputes each byte of an 8-bit alpha-only destination within the clip, restricted to the area
 * the source drawable covers at the destination offset. compose trims every clip box and walks it
 * row by row with matching destination and mask indexes. It forms a source term and a destination
 * term from the destination byte, and the two combine so each covered byte is written back with
 * its own value.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_none.camask_b8g8r8;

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

public class ComposeDisjointAtop implements IComposer {
	private final BufferedImage maskImage;

	public ComposeDisjointAtop(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(final Picture srcPicture,
			final Picture dstPicture,
			Region dstClipOnSurface,
			final int srcX,
			final int srcY,
			int dstX,
			int dstY) {
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// The cast requires byte storage for the destination surface; any other storage type
		// throws ClassCastException here.
		final byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		int sx1 = srcX;
		int sy1 = srcY;

		if (srcX < 0) {
			dstX -= srcX;
			sx1 = 0;
		}

		if (srcY < 0) {
			dstY -= srcY;
			sy1 = 0;
		}

		// amount to translate the source image location by
		final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		final int sw1 = srcPicture.getDrawable().getWidth() + translation.x;
		final int sh1 = srcPicture.getDrawable().getHeight() + translation.y;

		final int dx = dstX - sx1;
		final int dy = dstY - sy1;

		for (final Box box : dstClipOnSurface) {
			int clipX1 = box.getX1();
			int clipY1 = box.getY1();
			int clipX2 = box.getX2();
			int clipY2 = box.getY2();

			if (clipX1 < sx1 + dx)
				clipX1 = sx1 + dx;
			if (clipY1 < sy1 + dy)
				clipY1 = sy1 + dy;
			if (clipX2 > sw1 + dx)
				clipX2 = sw1 + dx;
			if (clipY2 > sh1 + dy)
				clipY2 = sh1 + dy;

			// Rows run from clipY1 up to but not including clipY2, matching the half-open box
			// edges.
			for (int y = clipY1; y < clipY2; ++y) {
				int dstix = y * dstStride + clipX1;
				int maskix = (y - dstY) * maskStride + (clipX1 - dstX);

				for (int x = clipX1; x < clipX2; ++x) {
					final byte dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];

					// source factor
					int faDivA = 255;
					// (255*(255-d))/255 is 255 - d, and inverting it gives faA = d; d=90 yields
					// faA 90.
					int faA = (255 * (255 - (dv&255)))/255;
					faA = faA > 255 ? 0 : 255 - faA;

					// destination factor, capped at 255
					int fbDiv = dv & 0xFF;
					// 0/d is 0 for any nonzero byte; only d=0 reaches MAX_VALUE, which the cap
					// turns into 255.
					int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 0 / fbDiv;
					if (fbA > 255) fbA = 255;

					// For d=0 both terms are 0. Otherwise nrc is d*255, so (nrc+127)/255 returns
					// d: d=90 gives (22950+127)/255 = 90.
					final int nrc = faA * 255 + (dv & 255) * fbA;

					int da = (nrc + 127) / 255;

					// clamp
					if (da > 255) da = 255;

					dstRawStorage[dstix] = (byte)da;

					dstix += 1;
					maskix += 1;
				}
			}
		}
	}
}
