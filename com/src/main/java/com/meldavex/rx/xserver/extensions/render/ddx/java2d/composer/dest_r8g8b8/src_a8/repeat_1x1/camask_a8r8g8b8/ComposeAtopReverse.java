/*
 * Multiplies each destination color channel inside the clip by a factor built from one source byte
 * and the matching channel of a 32-bit mask image. For each pixel, the mask's red, green and blue
 * are each scaled by the source byte with rounding. Those three values then scale the destination
 * channels the same way. The mask's origin sits at (dstX, dstY) on the surface, a null clip means
 * the whole drawable, and the output's top byte is zero.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_1x1.camask_a8r8g8b8;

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
 * Scales each surface channel by the source alpha times the matching mask channel / 255. The mask's
 * alpha byte is never read.
 */
public class ComposeAtopReverse implements IComposer {
	
	/**
	 * Must be backed by an int data buffer, or the cast in compose throws; its width is used as
	 * its row stride.
	 */
	private final BufferedImage maskImage;
	
	public ComposeAtopReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int dstStride = surfaceBuffer.getStorageStride();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		// The single source pixel is the source alpha, and each channel's source alpha is it times
		// that mask channel (rounded x*y/255), which the loop folds into the mask value.
		final int sa = ((byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] & 0xff;
		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			for (int y = dy1; y < dy2; y++) {
				int dstix = y * dstStride + dx1;
				// Mask rows and columns are offset by the destination origin: with dstX=10, dstY=5
				// and width 20, surface pixel (12, 7) reads mask index 2*20+2 = 42.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++) {
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					mv = (sa * (mv >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (mv >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (mv & 0xff) + 127) / 255;
					int fbR = ((mv >>> 16) & 0xff);
					int fbG = ((mv >>>  8) & 0xff);
					int fbB = ((mv       ) & 0xff);
					// Example: a source of 128 and a mask red of 255 fold to 128, so a red of 200
					// becomes (200*128+127)/255 = 100.
					int dr = ((((dv >>> 16) & 0xff) * fbR) + 127) / 255;
					int dg = ((((dv >>>  8) & 0xff) * fbG) + 127) / 255;
					int db = (((dv        ) & 0xff) * fbB + 127) / 255;
					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
					dstix++;
					maskix++;
				}
			}
		}
	}

}
