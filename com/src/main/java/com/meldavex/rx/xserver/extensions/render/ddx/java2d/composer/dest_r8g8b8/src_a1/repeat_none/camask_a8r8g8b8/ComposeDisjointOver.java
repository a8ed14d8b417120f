/*
 * Darkens an RGB destination per channel where a one-bit source bit is set, by the matching
 * channel of a mask image. compose gathers the destination storage, the mask pixels and the source
 * bit array. It swaps a null clip for the drawable extents and moves negative source offsets onto
 * the destination. It then clips each box to the source rectangle in destination space and
 * rewrites each covered pixel from its source bit, mask pixel and old value.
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

/**
 * Multiplies each destination channel by (255 - source bit * mask channel) / 255 with rounding. The
 * result is packed as 0x00RRGGBB.
 */
public class ComposeDisjointOver implements IComposer {
	/**
	 * Mask with one int per pixel and rows as long as its width, positioned so its origin sits at
	 * destination (dstX, dstY).
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointOver(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		
		// Without a clip the whole destination drawable is composited.
		if (dstClipOnSurface ==  null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		
		// If source is to much in negative offsets then:
		if (srcX < 0) {
			// Moving the destination with the source keeps them paired: srcX -4 with dstX 6
			// becomes 0 with 10.
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}
		
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		// Source bottom edge on its surface; for a height of 16 and translation y of 8 it is 24.
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
		
		int dx1, dy1, dx2, dy2;
		
		int dstix, maskix;
		int dv, mv;
		int fbR, fbG, fbB, fbDiv;
		int dr, dg, db;
		// The source is one bit per pixel, most significant bit first; its stride is counted in bits.
		final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		final int srcStride = srcBuffer.getStorageStride() << 5;
		for (Box box : dstClipOnSurface) {
			dx1 = box.getX1();
			dy1 = box.getY1();
			dx2 = box.getX2();
			dy2 = box.getY2();
			
			// srcX + toDestX equals dstX, so boxes are trimmed to start no earlier than the
			// destination origin and end no later than the source edge moved across.
			if (dx1 < srcX + toDestX)
				dx1 = srcX + toDestX;
			if (dy1 < srcY + toDestY)
				dy1 = srcY + toDestY;
			if (dx2 > srcX2 + toDestX) 
				dx2 = srcX2 + toDestX;
			if (dy2 > srcY2 + toDestY)
				dy2 = srcY2 + toDestY;

			for (int y = dy1; y < dy2; y++) {
				// Each row starts at the clipped left edge; the mask row and column are taken
				// relative to the shifted destination origin.
				dstix = y * dstStride + dx1;
				maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++) {
					dv = dstRawStorage[dstix];
					// Source bit; sv times the mask is each channel's source alpha.
					int srcix = (y - toDestY) * srcStride + (x - toDestX);
					// Bit index 70 reads word 2, shifted right by 31 - 6 = 25 and masked to one
					// bit.
					int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 31))) & 1;
					// A clear bit zeroes the whole mask pixel, which leaves the destination
					// unchanged below.
					mv = sv * maskRawStorage[maskix];
					fbDiv = 0xFF;
					// The exact multiply and divide leave fbR as 255 minus the red mask channel,
					// so it never exceeds 255.
					fbR = (0xFF*(0xFF - ((mv >>> 16) & 0xFF)))/0xFF;
					fbG = (0xFF*(0xFF - ((mv >>> 8) & 0xFF)))/0xFF;
					fbB = (0xFF*(0xFF - ((mv >>> 0) & 0xFF)))/0xFF;
					
					if (fbR > 0xff) {
						fbR = 0xff;
					}
					if (fbG > 0xff) {
						fbG = 0xff;
					}
					if (fbB > 0xff) {
						fbB = 0xff;
					}
					
					// Multiply with fb multiplier
					dr = (fbR * ((dv >>> 16) & 0xff) + (0xff >>> 1)) / 0xff;
					dg = (fbG * ((dv >>> 8) & 0xff) + (0xff >>> 1)) / 0xff;
					db = (fbB * ((dv >>> 0) & 0xff) + (0xff >>> 1)) / 0xff;
					
					// Add r-g-b to the dstImage.
					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db);
					
					dstix++;
					maskix++;
				}
			}
		}
	}
}
