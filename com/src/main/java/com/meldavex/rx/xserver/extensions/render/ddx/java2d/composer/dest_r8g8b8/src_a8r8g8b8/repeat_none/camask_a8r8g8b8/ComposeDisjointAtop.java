/*
 * Composites an ARGB source onto an RGB destination surface through a per-channel mask, updating
 * the destination's int array in place. Source pixels are placed on the destination by the offset
 * between dstX/dstY and srcX/srcY. Each destination clip box is trimmed to the source's translated
 * extent, and the trimmed rows are walked with matching indices into source, destination and mask.
 * For each channel, the mask byte picks a source weight of 0 or 0xFF and a destination weight of
 * 0xFF minus that byte.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_none.camask_a8r8g8b8;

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
	/**
	 * Mask read one int per pixel from the destination start; its stride is the image width.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointAtop(BufferedImage maskImage) {
		this.maskImage = maskImage;

	}

	/**
	 * Only the destination array is written, and a null clip means the destination drawable's full
	 * extents.
	 */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int rawData[] = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int rawSrcData[] = (int[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		int maskRaw[] = ((DataBufferInt) maskImage.getData().getDataBuffer())
				.getData();
		int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(
					dstPicture.getDrawable().getDrawableExtents());

		// Moves any negative source offset onto the destination so that source indexing starts at
		// column or row 0.
		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}
		// The source's right and bottom edges are its drawable size plus its surface translation.
		Point trans = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + trans.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + trans.y;
		int transX = dstX - srcX;
		int transY = dstY - srcY;

		for (Box box : dstClipOnSurface) {
			int x1 = box.getX1();
			int y1 = box.getY1();
			int x2 = box.getX2();
			int y2 = box.getY2();

			// Trims the box to where the source lies on the destination; an empty result skips the
			// box.
			if (x1 < (srcX + transX))
				x1 = srcX + transX;
			if (y1 < (srcY + transY))
				y1 = srcY + transY;
			if (x2 > (srcX2 + transX))
				x2 = srcX2 + transX;
			if (y2 > (srcY2 + transY))
				y2 = srcY2 + transY;

			for (int y = y1; y < y2; y++) {
				// For example, with y=20, transY=5, srcStride=64, x1=13 and transX=13, the source
				// index is 15*64+0=960.
				int srcIx = ((y - transY) * srcStride) + (x1 - transX);
				int dstIx = (y * dstStride) + x1;
				int maskIx = ((y - dstY) * maskStride) + (x1 - dstX);

				for (int x = x1; x < x2; x++) {
					int srcv = rawSrcData[srcIx];
					int dstv = rawData[dstIx];
					int maskv = maskRaw[maskIx];

					int fa_tmpr = (maskv >>> 16) & 0xFF;
					int fa_tmpg = (maskv >>> 8) & 0xFF;
					int fa_tmpb = (maskv >>> 0) & 0xFF;

					// A zero mask byte becomes MAX_VALUE and then 0 on the next line; any other
					// byte gives 0*0xFF/m=0, and 0xFF-0 then gives 0xFF. So the source counts
					// fully wherever the mask channel is nonzero.
					fa_tmpr = fa_tmpr == 0 ? Integer.MAX_VALUE : 0
							* 0xFF / fa_tmpr;
					fa_tmpg = fa_tmpg == 0 ? Integer.MAX_VALUE : 0
							* 0xFF / fa_tmpg;
					fa_tmpb = fa_tmpb == 0 ? Integer.MAX_VALUE : 0
							* 0xFF / fa_tmpb;

					fa_tmpr = fa_tmpr > 0xFF ? 0 : 0xFF - fa_tmpr;
					fa_tmpg = fa_tmpg > 0xFF ? 0 : 0xFF - fa_tmpg;
					fa_tmpb = fa_tmpb > 0xFF ? 0 : 0xFF - fa_tmpb;

					// Works out to 0xFF-m, which is at most 0xFF for a byte input.
					int fb_tmpr = 0xFF * (0xFF - ((maskv >>> 16) & 0xFF))
							/ 0xFF;
					int fb_tmpg = 0xFF * (0xFF - ((maskv >>> 8) & 0xFF))
							/ 0xFF;
					int fb_tmpb = 0xFF * (0xFF - ((maskv >>> 0) & 0xFF))
							/ 0xFF;
					if (fb_tmpr > 0xFF)
						fb_tmpr = 0xFF;
					if (fb_tmpg > 0xFF)
						fb_tmpg = 0xFF;
					if (fb_tmpb > 0xFF)
						fb_tmpb = 0xFF;

					// The sum can pass 0xFF: source 200, destination 200 and mask 1 give
					// 200*255+200*254+127=101927, and 101927/255=399, which is clamped to 255.
					// Mask 128 with source 100 and destination 200 gives 51027/255=200.
					int dstr = (((srcv >>> 16) & 0xFF) * fa_tmpr
							+ ((dstv >>> 16) & 0xFF) * fb_tmpr + 0x7F) / 0xFF;
					if (dstr > 0xFF)
						dstr = 0xFF;

					int dstg = (((srcv >>> 8) & 0xFF) * fa_tmpg
							+ ((dstv >>> 8) & 0xFF) * fb_tmpg + 0x7F) / 0xFF;
					if (dstg > 0xFF)
						dstg = 0xFF;

					int dstb = (((srcv >>> 0) & 0xFF) * fa_tmpb
							+ ((dstv >>> 0) & 0xFF) * fb_tmpb + 0x7F) / 0xFF;
					if (dstb > 0xFF)
						dstb = 0xFF;

					// Red, green and blue are packed with no alpha byte.
					rawData[dstIx] = (dstr << 16) | (dstg << 8) | dstb;

					dstIx++;
					srcIx++;
					maskIx++;
				}
			}
		}

	}
}
