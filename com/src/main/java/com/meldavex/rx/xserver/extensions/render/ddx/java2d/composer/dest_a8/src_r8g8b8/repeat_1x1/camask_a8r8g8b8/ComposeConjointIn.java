/*
 * Scales each byte of an 8-bit alpha destination against the alpha of the 32-bit mask image
 * supplied at construction and writes the result in place. compose covers every box of the clip
 * region, or the whole drawable when the clip is null. It pairs each surface pixel with the mask
 * pixel at its offset from dstX and dstY, reading only the mask's top byte.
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

/** Composer implementing ConjointIn.
 */
public class ComposeConjointIn implements IComposer {

	private final BufferedImage maskImage;

	public ComposeConjointIn(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
			int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		// getData hands back a copy of the mask raster, and the int cast requires an int-packed
		// image.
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

					int faDivA = mv >>> 24;
					int faA = faDivA == 0 ? Integer.MAX_VALUE : 255 * (dv & 0xff) / faDivA;
					// The factor is 255 once dv reaches the mask alpha. A zero alpha takes
					// Integer.MAX_VALUE above and also lands here as 255.
					if (faA > 255) faA = 255;

					// The factor is weighted by the mask alpha: dv 50, mask alpha 100 gives 50.
					int da = ((mv >>> 24) * faA + 127) / 255;	// dest alpha

					// da peaks at (255 * 255 + 127) / 255 = 255, so the cast keeps it whole
					// without a clamp. A zero alpha gives 0, and dv 200 with alpha 80 gives 80, so
					// the result sits near the smaller of dv and the alpha.
					dstRawStorage[dstix] = (byte)da;
				}
			}
		} // each disjoint clip region

	} // compose

}
