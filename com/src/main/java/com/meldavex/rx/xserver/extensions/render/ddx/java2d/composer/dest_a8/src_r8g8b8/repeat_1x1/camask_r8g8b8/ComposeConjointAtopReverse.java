/*
 * Recomputes each clipped pixel of an 8-bit alpha destination with conjoint atop-reverse factors,
 * taking the source alpha as one: fa = max(1 - AD, 0) and fb = min(1/AD, 1), both in 255ths. A
 * component-alpha mask pixel is read in step with each destination byte. Clip boxes, or the
 * drawable's full extent when no clip is given, are scanned row by row and written in place.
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

public class ComposeConjointAtopReverse implements IComposer {

	private final BufferedImage maskImage;

	public ComposeConjointAtopReverse(BufferedImage maskImage) {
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
		 // The mask width serves as its row stride.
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
				 // The mask index tracks the destination pixel shifted by (dstX, dstY) and must
				 // stay inside the mask array.
				 int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

				 for (int x = dx1; x < dx2; x++) {
					 byte dv = dstRawStorage[dstix];
					 int mv;
					 mv = maskRawStorage[maskix];

					 // fa = max(1 - AD/AS,0) with AS = 1
					 int faDivA = 255;
					 int faA = faDivA * (dv & 0x0FF) / 255;

					 // faA first equals dv and then becomes 255 - dv; for example, dv=100 gives
					 // 155.
					 faA = faA > 255 ? 0 : 255 - faA;

					 // fbA = 1
					 int fbDiv = (dv & 0x0FF);

					 int fbA;

					 // A zero alpha skips the division, and the sentinel is clamped to 255 below.
					 if (fbDiv == 0) {
						 fbA = Integer.MAX_VALUE;
					 } else  {
						  fbA = (255 * 255) / (dv & 0x0FF);
					 }

					 // 65025/dv is never below 255 for dv up to 255, so fbA always ends at 255;
					 // for example, dv=100 gives 650, which is clamped.
					 if (fbA > 255) {
						 fbA = 255;
					 }

					 // The terms total 255*255, so dv=100 gives (39525 + 25500 + 127)/255 = 255
					 // and every pixel becomes 255.
					 int da = ((faA * 255) + ((dv & 0x0FF) * fbA) + 127) / 255;

					 if (da > 255) {
						 da = 255;
					 }

					 dstRawStorage[dstix] = (byte) da;

					 dstix++;
					 maskix++;
				 }
			 }
		 }
	 }
}
