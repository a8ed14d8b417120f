/*
 * Replaces each clipped pixel of an 8-bit alpha destination with fa from conjoint out, max(1 -
 * AD/AS, 0) with the source alpha taken as one, and no destination term. A component-alpha mask
 * pixel is read in step with each pixel. Clip boxes, or the drawable's whole extent when no clip
 * is given, are scanned row by row and written in place, so each alpha ends up inverted.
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

public class ComposeConjointOut implements IComposer {

	private final BufferedImage maskImage;

	public ComposeConjointOut(BufferedImage maskImage) {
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
		 // The mask width doubles as its row stride.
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
				 // The mask index is the destination position shifted by (dstX, dstY) and must
				 // fall inside the mask array.
				 int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

				 for (int x = dx1; x < dx2; x++) {
					 byte dv = dstRawStorage[dstix];
					 int mv;
					 mv = maskRawStorage[maskix];

					 // fa = max(1 - AD/AS,0) with AS = 1
					 int faDivA = 255;
					 // faA first equals dv because faDivA is 255.
					 int faA = faDivA * (dv & 0x0FF) / 255;

					 // faA never exceeds 255 here, so this always yields 255 - dv; for example,
					 // dv=55 gives 200 and dv=0 gives 255.
					 faA = faA > 255 ? 0 : 255 - faA;

					 int da = faA;

					 dstRawStorage[dstix] = (byte) da;

					 dstix++;
					 maskix++;
				 }
			 }
		 }
	 }
}
