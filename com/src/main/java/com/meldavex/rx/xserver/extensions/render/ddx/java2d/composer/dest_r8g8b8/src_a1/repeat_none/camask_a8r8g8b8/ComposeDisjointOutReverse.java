/*
 * Composites a one-bit source through a per-channel mask onto a 0x00RRGGBB destination. compose
 * takes the destination's int storage and stride, the mask pixels and the packed source bits. It
 * fills in a missing clip and moves negative source offsets onto the destination. Then it cuts
 * each clip box to the source rectangle placed in destination space. Each remaining pixel looks up
 * its source bit, gates the mask pixel with it, turns each mask channel into a factor and scales
 * the matching destination channel with rounding.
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
 * Scales each destination channel by 255 minus the source bit times the matching mask channel,
 * divided by 255 and rounded. A mask channel of 0 keeps the destination, and 255 zeroes it.
 */
public class ComposeDisjointOutReverse implements IComposer {
	/**
	 * Per-channel mask, one int per pixel, row length equal to its width, with pixel (0,0) aligned
	 * to destination (dstX, dstY).
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointOutReverse(final BufferedImage maskImage) {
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
		
		// A null clip stands for the whole destination drawable.
		if (dstClipOnSurface ==  null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		
		// If source is to much in negative offsets then:
		if (srcX < 0) {
			// Shifts the destination by the same amount so pixels stay paired: srcY -2 with dstY 5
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

		// Adding toDestX turns a source x into a destination x; the source index below subtracts
		// it again.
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
		// A stride of 3 ints gives 96 bits per row.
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
					// srcix >> 5 picks the int word and 31 - (srcix & 31) the shift, so bit 37 is
					// word 1 shifted right by 26.
					int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 31))) & 1;
					// With sv 0 the gated mask is 0, every factor becomes 255 and the pixel keeps
					// its value.
					mv = sv * maskRawStorage[maskix];
					fbDiv = 0xFF;
					// Multiplying by 255 and dividing by 255 is exact, so fbR is 255 minus the red
					// mask channel, always within 0..255; a red mask of 55 gives 200.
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
