/*
 * Scales each pixel of a 24-bit destination by a per-channel mask: red, green and blue are each
 * multiplied by the matching mask channel, then divided by 255 with rounding. The source picture
 * is never read. Clip boxes are walked row by row, and the mask's origin sits at (dstX, dstY).
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * PictOpInReverse
 * 
 */
public class ComposeInReverse implements IComposer {

	/**
	 * Packed-int mask; only its red, green and blue bytes are read, and its top byte is ignored.
	 */
	private final BufferedImage maskImage;

	public ComposeInReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		// getData returns a copy of the mask, and the cast needs an int-backed image.
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		// With no clip, the drawable's whole extents are composed.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// iterate over regions and compose to appropriate places in surface
		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			int dstix;
			int maskix;
			for (int y = dy1; y < dy2; y++) {
				dstix = y * dstStride + dx1;
				// Mask coordinates are destination coordinates minus dstX and dstY, so destination
				// (dstX+2, dstY+1) reads mask index maskStride+2.
				maskix = (y - dstY)*maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {
					int dv = dstRawStorage[dstix]; // destination value

					int mv = maskRawStorage[maskix]; // musk value

					// final alpha
					int fbR = (mv>>>16)&0xff;
					int fbG = (mv>>>8)&0xff;
					int fbB = (mv)&0xff;

					// The equation is result = src*fa + dst*fb
					// We do every color component at a time

					int dr = ((dv >>> 16) & 0xff) *fbR;
					// The product is at most 255*255, so the rounded result stays within 0..255
					// with no clamp; dest 200 and mask 128 give (25600+127)/255 = 100.
					dr = (dr + 127) / 255; // round

					int dg = ((dv >>> 8) & 0xff) *fbG;
					dg = (dg + 127) / 255; // round

					int db = ((dv) & 0xff) *fbB;
					db = (db + 127) / 255; // round

					// The top byte of the stored pixel is left zero.
					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db);

				}
			}
		}


	}
}
