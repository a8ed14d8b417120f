/*
 * Rewrites each clipped pixel of an 8-bit alpha destination using only a destination term: fb =
 * min(AS/AD, 1) with the source alpha taken as one, scaled to 255ths, multiplied by the
 * destination alpha and rounded. A component-alpha mask pixel is read for each destination byte.
 * Boxes come from the clip region, or from the drawable's extent when the clip is null, and are
 * scanned row by row with in-place writes.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointInReverse implements IComposer {

	private final BufferedImage maskImage;

	public ComposeConjointInReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	 @Override
	 public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		 // Destination surface
		 IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		 ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		 byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		 int dstStride = surfaceBuffer.getStorageStride();

		 // Mask image
		 int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		 // The mask width acts as its row stride.
		 int maskStride = maskImage.getWidth(); 

		 if (dstClipOnSurface == null) { // No CLIP
			 dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		 }

		 for (Box box: dstClipOnSurface) {
			 int dx1 = box.getX1();
			 int dy1 = box.getY1();
			 int dx2 = box.getX2();
			 int dy2 = box.getY2();

			 for (int y = dy1; y < dy2; y++) {
				 int dstix = (y * dstStride) + dx1;
				 // The mask index is the destination position minus (dstX, dstY) and advances with
				 // dstix.
				 int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

				 for (int x = dx1; x < dx2; x++) {
					 byte dv = dstRawStorage[dstix];
					 int mv;
					 mv = maskRawStorage[maskix];

					 int fbDiv = (dv & 0x0FF);

					 int fbA;

					 // A zero destination alpha would divide by zero, so Integer.MAX_VALUE stands
					 // for the unbounded ratio, which the clamp below reduces to 255.
					 if (fbDiv == 0) {
						 fbA = Integer.MAX_VALUE;
					 } else  {
						  fbA = (255 * 255) / (dv & 0x0FF);
					 }

					 // For every dv from 0 to 255 the ratio is at least 255, so fbA settles at
					 // 255.
					 if (fbA > 255) {
						 fbA = 255;
					 }

					 // With no fa term, dv=0 gives 127/255 = 0 and dv=200 gives (51000 + 127)/255
					 // = 200, so values carry through unchanged.
					 int da = (((dv & 0x0FF) * fbA) + 127) / 255;

					 dstRawStorage[dstix] = (byte) da;

					 dstix++;
					 maskix++;
				 }
			 }
		 }
	 }
}
