/*
 * Sets each clipped pixel of an 8-bit alpha destination from a blend in which fa is one minus the
 * destination alpha and fb is one. A component-alpha mask pixel is read in step with each pixel.
 * Work runs box by box over the clip region, or over the whole drawable when no clip is passed.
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

public class ComposeAtopReverse implements IComposer {

	private final BufferedImage maskImage;

	/**
	 * Only the reference is stored; the mask raster is fetched again on each compose call.
	 */
	public ComposeAtopReverse(BufferedImage maskImage) {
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
		 // The mask width doubles as the row stride of its int array.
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
				 // The destination stride counts bytes at one per pixel, so dstix points at the
				 // first pixel of the box on row y.
				 int dstix = (y * dstStride) + dx1;
				 // The mask index is offset by the destination origin and then advances in
				 // lockstep with dstix.
				 int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

				 for (int x = dx1; x < dx2; x++) {
					 byte dv = dstRawStorage[dstix];
					 int mv;
					 mv = maskRawStorage[maskix];

					 // fa = 1 - AD, fb = 1
					 int fa = 0x0FF - (dv & 0x0FF);
					 int fbA = 0xFF;

					 // The two terms always sum to 255*255. For dv=90 this gives (165*255 + 90*255
					 // + 127)/255 = 65152/255 = 255, so every pixel becomes 255.
					 int da = ((fa * 255) + ((dv & 0x0FF) * fbA) + 127) / 255;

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
