/*
 * Scales an RGB destination by a per-channel mask wherever a one-bit source bit is set, and clears
 * it where the bit is clear. compose collects the destination ints, the mask ints and the source
 * bit words. It swaps a null clip for the drawable extents and moves negative source offsets onto
 * the destination. Each clip box is trimmed to the source rectangle in destination space before
 * its pixels are rewritten.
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
 * Multiplies each destination channel by the source bit times the matching mask channel / 255 with
 * rounding. A mask channel of 0 blacks out that channel, and 255 leaves it unchanged.
 */
public class ComposeInReverse implements IComposer {
	/**
	 * Mask with one int per pixel and rows of image width, its origin matched to destination
	 * (dstX, dstY).
	 */
	private final BufferedImage maskImage;

	public ComposeInReverse(final BufferedImage maskImage) {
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
		
		// No clip means the whole destination drawable.
		if (dstClipOnSurface ==  null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		
		// If source is to much in negative offsets then:
		if (srcX < 0) {
			// Moving the destination with the source keeps pixels paired: srcX -5 with dstX 2
			// becomes 0 with 7.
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

		// Offset from source to destination coordinates; the source index below subtracts it.
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
		
		int dx1, dy1, dx2, dy2;
		
		int dstix, maskix;
		int dv, mv;
		int fbR, fbG, fbB;
		int dr, dg, db;
		// The source is one bit per pixel, most significant bit first; its stride is counted in bits.
		final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		// A stride of 4 ints is 128 bits per row.
		final int srcStride = srcBuffer.getStorageStride() << 5;
		for (Box box : dstClipOnSurface) {
			dx1 = box.getX1();
			dy1 = box.getY1();
			dx2 = box.getX2();
			dy2 = box.getY2();
			
			if (dx1 < srcX + toDestX)
				dx1 = srcX + toDestX;
			if (dy1 < srcY + toDestY)
				dy1 = srcY + toDestY;
			if (dx2 > srcX2 + toDestX) 
				dx2 = srcX2 + toDestX;
			if (dy2 > srcY2 + toDestY)
				dy2 = srcY2 + toDestY;

			for (int y = dy1; y < dy2; y++) {
				dstix = y * dstStride + dx1;
				maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++) {
					dv = dstRawStorage[dstix];
					// Source bit; sv times the mask is each channel's source alpha.
					int srcix = (y - toDestY) * srcStride + (x - toDestX);
					// srcix >> 5 selects the word and 31 - (srcix & 31) the shift; index 5 reads
					// word 0 shifted right by 26.
					int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 31))) & 1;
					mv = sv * maskRawStorage[maskix];
					
					// The factor is the gated mask channel itself, so a clear source bit makes it
					// 0 and the channel becomes 0.
					fbR = (mv >>> 16) & 0xFF;
					fbG = (mv >>> 8) & 0xFF;
					fbB = (mv >>> 0) & 0xFF;
					
					// Rounds to nearest: factor 128 on channel 200 gives 25727 / 255 = 100, and
					// factor 255 keeps the channel.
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
