/*
 * Multiplies an r8g8b8 destination in place by a per-channel mask gated by a one-bit source. Where
 * the source bit is set, each destination channel is scaled by the matching mask channel over 255;
 * where it is clear, the pixel becomes black. compose maps source coordinates onto the
 * destination, trims each destination clip box to the source's extent, and walks the trimmed boxes
 * row by row. For each pixel it reads the source bit, the mask pixel and the destination pixel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_none.camask_b8g8r8;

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
import java.util.Iterator;

/**
 * 1 0 src[ALPHA] = 0 mask[ALPHA]=-- src[RGB] = -- mask[RGB]=-- 0 0 0 0 0 0 --
 * 
 */

public class ComposeAtopReverse implements IComposer {

	/**
	 * One int per pixel, with red in the low byte, green next and blue third. Its pixel (0,0)
	 * lines up with destination dstX, dstY after the negative-origin shift below.
	 */
	private final BufferedImage maskImage;

	public ComposeAtopReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
			int srcX, int srcY, int dstX, int dstY) {

		// srcX and srcY may be below 0,0. In that case,we must scroll the picture
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		DataBufferInt maskSurfaceDataBuffer = (DataBufferInt) maskImage.getData().getDataBuffer();
		int[] mis = maskSurfaceDataBuffer.getData();
		int misStride = maskImage.getWidth();

		// With no clip region, the destination drawable's whole extents serve as a single box.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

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

		// toDestX maps source x to destination x; for srcX 4 and dstX 20 it is 16, so source
		// column 4 lands on destination column 20.
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

		// The source is one bit per pixel, most significant bit first; its stride is counted in bits.
		final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		final int srcStride = srcBuffer.getStorageStride() << 5;
		Iterator<Box> dstClipIt = dstClipOnSurface.iterator();

		while (dstClipIt.hasNext()) {
			Box dstClipBox = dstClipIt.next();

			int dx1 = dstClipBox.getX1();
			int dy1 = dstClipBox.getY1();
			int dx2 = dstClipBox.getX2();
			int dy2 = dstClipBox.getY2();

			// Clip to src boundaries
			if (dx1 < srcX + toDestX)
				dx1 = srcX + toDestX;
			if (dy1 < srcY + toDestY)
				dy1 = srcY + toDestY;
			if (dx2 > srcX2 + toDestX)
				dx2 = srcX2 + toDestX;
			if (dy2 > srcY2 + toDestY)
				dy2 = srcY2 + toDestY;

			for (int y = dy1; y < dy2; y++) {
				int dstix = y * dstStride + dx1;
				int misix = (y - dstY) * misStride + (dx1 - dstX);

				for (int x = dx1; x < dx2; x++) {
					int dv = dstRawStorage[dstix];
					// Source bit; sv times the mask is each channel's source alpha.
					int srcix = (y - toDestY) * srcStride + (x - toDestX);
					// With a storage stride of 2 words the bit stride is 64, so source pixel (3,1)
					// is bit 67: word 2, shifted right by 28.
					int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 31))) & 1;
					int mv = sv * mis[misix];

					// fb = mask[RGB]
					int fbR = mv & 0xFF;
					int fbG = (mv >>> 8) & 0xFF;
					int fbB = (mv >>> 16) & 0xFF;

					// dr = dr * fbR
					int dr = (((dv >>> 16) & 0xFF) * fbR + 0x7F) / 0xFF;
					int dg = (((dv >>> 8) & 0xFF) * fbG + 0x7F) / 0xFF;
					int db = ((dv & 0xFF) * fbB + 0x7F) / 0xFF;

					// No need to clamp
					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
					dstix++;
					misix++;
				}
			}
		}

	}

}
