/*
 * Reduces each byte of an 8-bit alpha destination by the share the mask alpha covers, using the
 * 32-bit mask image given at construction, and writes the result in place. compose walks every box
 * of the clip region, or the drawable's extents when the clip is null. Each surface pixel is
 * paired with the mask pixel at its offset from dstX and dstY.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/** Composer implementing ConjointOutReverse.
 */
public class ComposeConjointOutReverse implements IComposer {

	private final BufferedImage maskImage;

	public ComposeConjointOutReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
			int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		for (Box box: dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			for (int y = dy1; y < dy2; y++) {
				int dstix = y * dstStride + dx1;
				// mask index is relative to the destination origin
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
					byte dv = dstRawStorage[dstix];	// dest value
					int mv = maskRawStorage[maskix];

					int fbDiv = dv & 0xff;
					// A zero dv takes Integer.MAX_VALUE, which the next line turns into factor 0,
					// so the pixel stays 0.
					int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (mv >>> 24) / fbDiv;
					// Equal dv and alpha give ratio 255 and factor 0, clearing the pixel. A zero
					// alpha gives factor 255 and keeps dv.
					fbA = fbA > 255 ? 0 : 255 - fbA;

					// dv 200 with alpha 50 gives ratio 63, factor 192 and (38400 + 127) / 255 =
					// 151, about dv minus the alpha.
					int da = ((dv & 0xff) * fbA + 127) / 255;	// dest alpha

					dstRawStorage[dstix] = (byte)da;
				}
			}
		} // each disjoint clip region

	} // compose

}
