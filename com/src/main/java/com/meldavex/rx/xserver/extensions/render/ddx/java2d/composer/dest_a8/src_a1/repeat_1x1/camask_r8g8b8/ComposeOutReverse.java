/*
 * Keeps or clears each 8-bit destination value inside the clip using the inverse of the top bit of
 * the first source word: clear keeps the value, set turns it to 0. compose reads that word once
 * and treats a null clip as the drawable's full extents. It then scales every byte of every clip
 * box row by row and stores it back in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_1x1.camask_r8g8b8;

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
 * Rewrites each destination byte inside the clip. Only the first source pixel is read.
 */
public class ComposeOutReverse implements IComposer {
	private final BufferedImage maskImage;

	public ComposeOutReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
	                    int srcX, int srcY,
	                    int dstX, int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();


		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		int[] srcRawStorage = (int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage();
		// Only the top bit of the first word survives the unsigned shift, so sv is 0 or 1.
		int sv = srcRawStorage[0] >>> 31;

		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			for (int y = dy1; y < dy2; y++) {
				// Each row starts at y times the destination stride plus x1, and the loop stops
				// before x2, so boxes are half-open.
				int dstix = y * dstStride + dx1;
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);

				int x = dx1;
				while (x < dx2) {
					byte dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					// Destination factor is one minus source alpha
					int fbA = 255 - sv*255;
					// A set bit gives 127 / 255 = 0, whatever the pixel held, and a clear bit
					// keeps dv.
					int da = ((dv & 0xFF)*fbA + 127)/255;
					// The narrowing cast keeps the low eight bits, matching the 0xFF mask used
					// when reading.
					dstRawStorage[dstix] = (byte)da;

					x++;
					dstix++;
					maskix++;
				}
			}
		}
	}


}
