/*
 * Replaces each clipped pixel of an 8-bit alpha destination with fa from conjoint in, fa =
 * min(AD/AS, 1) with the source alpha taken as one, and no destination term. A component-alpha
 * mask pixel is read in step with each pixel. The clip boxes, or the whole drawable when no clip
 * is passed, are walked row by row, and the destination array is rewritten in place.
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

public class ComposeConjointIn implements IComposer {

	private final BufferedImage maskImage;

	public ComposeConjointIn(BufferedImage maskImage) {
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
		 // The mask width is used as its row stride.
		 int maskStride = maskImage.getWidth(); 

		 if (dstClipOnSurface == null) { // No CLIP
			 // A null clip becomes one box covering the drawable's extents.
			 dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		 }

		 for (Box box: dstClipOnSurface) {
			 int dx1 = box.getX1();
			 int dy1 = box.getY1();
			 int dx2 = box.getX2();
			 int dy2 = box.getY2();

			 for (int y = dy1; y < dy2; y++) {
				 int dstix = (y * dstStride) + dx1;
				 // The mask index follows the destination offset by (dstX, dstY) and must stay
				 // within the mask array for each clipped pixel.
				 int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

				 for (int x = dx1; x < dx2; x++) {
					 byte dv = dstRawStorage[dstix];
					 int mv;
					 mv = maskRawStorage[maskix];

					 // fa = min(AD/AS,1) with AS = 1
					 int faDivA = 255;
					 // With faDivA fixed at 255, faA equals dv and never exceeds 255; for example,
					 // dv=77 gives 77.
					 int faA = faDivA * (dv & 0x0FF) / 255;

					 if (faA > 255) {
						 faA = 255;
					 }

					 // Only the fa term contributes, so each byte is stored back with the same
					 // value.
					 int da = faA;

					 dstRawStorage[dstix] = (byte) da;

					 dstix++;
					 maskix++;
				 }
			 }
		 }
	 }
}
