/*
 * Blends an 8-bit alpha destination in place with the alpha byte of the 32-bit mask image kept
 * from construction. For each box of the clip region, or the whole drawable when the clip is null,
 * compose reads each destination byte and the mask pixel at the same offset from dstX and dstY. It
 * weighs each value by a factor built from its ratio to the other and stores the rounded sum.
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

/** Composer implementing ConjointAtop.
 */
public class ComposeConjointAtop implements IComposer {

	private final BufferedImage maskImage;

	public ComposeConjointAtop(BufferedImage maskImage) {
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
				// Row start in the byte storage, one byte per pixel. With dstX 10, dstY 5 and mask
				// width 20, pixel (12, 7) reads mask index 2 * 20 + 2 = 42.
				int dstix = y * dstStride + dx1;
				// mask index is relative to the destination origin
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
					byte dv = dstRawStorage[dstix];	// dest value
					int mv = maskRawStorage[maskix];

					int faDivA = mv >>> 24;
					// A zero mask alpha skips the division and takes Integer.MAX_VALUE, which the
					// next line cuts to 255. 255 * dv peaks at 65025, so the product cannot
					// overflow.
					int faA = faDivA == 0 ? Integer.MAX_VALUE : 255 * (dv & 0xff) / faDivA;
					if (faA > 255) faA = 255;
					int fbDiv = dv & 0xff;
					int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (mv >>> 24) / fbDiv;
					// A zero dv takes Integer.MAX_VALUE here, and any ratio above 255 gives factor
					// 0.
					fbA = fbA > 255 ? 0 : 255 - fbA;	// dest factor alpha

					// Example: dv 200, mask alpha 100. faA 510 clamps to 255, fbA 127 inverts to
					// 128, and (25500 + 25600 + 127) / 255 = 200.
					int da = ((mv >>> 24) * faA + (dv & 0xff) * fbA + 127) / 255;	// dest alpha

					// A zero mask alpha keeps dv: fbA becomes 255, so da is (dv * 255 + 127) / 255
					// = dv. dv 100 with alpha 200 gives faA 127, fbA 0 and 100.
					if (da > 255) da = 255;	// crop to maximum

					dstRawStorage[dstix] = (byte)da;
				}
			}
		} // each disjoint clip region

	} // compose

}
