/*
 * Overwrites destination pixels of an RGB surface with source channels gated by a per-channel
 * mask, without reading the old destination values. The source is placed on the destination by the
 * offset between dstX/dstY and srcX/srcY, each clip box is trimmed to the translated source
 * extent, and rows are walked with parallel source, destination and mask indices. Each channel
 * keeps its source value where the mask byte is nonzero and becomes 0 where it is zero.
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

public class ComposeDisjointIn implements IComposer {
	/**
	 * Mask sampled from the destination start, one int per pixel.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointIn(BufferedImage maskImage) {
		this.maskImage = maskImage;

	}

	/**
	 * A null clip stands for the destination drawable's extents.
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

		// Negative source offsets move the destination start so that source indices stay at 0 or
		// above.
		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}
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

			// Restricts the box to the source's footprint on the destination.
			if (x1 < (srcX + transX))
				x1 = srcX + transX;
			if (y1 < (srcY + transY))
				y1 = srcY + transY;
			if (x2 > (srcX2 + transX))
				x2 = srcX2 + transX;
			if (y2 > (srcY2 + transY))
				y2 = srcY2 + transY;

			for (int y = y1; y < y2; y++) {
				int srcIx = ((y - transY) * srcStride) + (x1 - transX);
				int dstIx = (y * dstStride) + x1;
				int maskIx = ((y - dstY) * maskStride) + (x1 - dstX);

				// The destination pixel is never read, since each channel depends only on source
				// and mask.
				for (int x = x1; x < x2; x++) {
					int srcv = rawSrcData[srcIx];
					int maskv = maskRaw[maskIx];

					int fa_tmpr = (maskv >>> 16) & 0xFF;
					int fa_tmpg = (maskv >>> 8) & 0xFF;
					int fa_tmpb = (maskv >>> 0) & 0xFF;

					// Zero gives MAX_VALUE and then 0; a nonzero byte gives 0 and then 0xFF.
					fa_tmpr = fa_tmpr == 0 ? Integer.MAX_VALUE : 0
							* 0xFF / fa_tmpr;
					fa_tmpg = fa_tmpg == 0 ? Integer.MAX_VALUE : 0
							* 0xFF / fa_tmpg;
					fa_tmpb = fa_tmpb == 0 ? Integer.MAX_VALUE : 0
							* 0xFF / fa_tmpb;

					fa_tmpr = fa_tmpr > 0xFF ? 0 : 0xFF - fa_tmpr;
					fa_tmpg = fa_tmpg > 0xFF ? 0 : 0xFF - fa_tmpg;
					fa_tmpb = fa_tmpb > 0xFF ? 0 : 0xFF - fa_tmpb;

					// s*0xFF+0x7F divided by 0xFF returns s (200 gives 51127/255=200), so no clamp
					// is needed; a zero weight gives 0.
					int dstr = (((srcv >>> 16) & 0xFF) * fa_tmpr + 0x7F) / 0xFF;
					int dstg = (((srcv >>> 8) & 0xFF) * fa_tmpg + 0x7F) / 0xFF;
					int dstb = (((srcv >>> 0) & 0xFF) * fa_tmpb + 0x7F) / 0xFF;

					// Packed as RGB with the top byte zero.
					rawData[dstIx] = (dstr << 16) | (dstg << 8) | dstb;

					dstIx++;
					srcIx++;
					maskIx++;
				}
			}
		}

	}
}
