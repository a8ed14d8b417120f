/*
 * Blends a constant ARGB source into an 8-bit alpha destination by the Render saturate rule: the
 * source alpha is weighted by min(1, (1 - destination alpha) / source alpha), and the destination
 * alpha is kept whole. compose reads the single source pixel, then walks each box of the
 * destination clip row by row, rewriting one byte per pixel in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeSaturate implements IComposer {

	private final BufferedImage maskImage;

	public ComposeSaturate(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		/* Destination surface data */
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		/* Source surface data */
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		// Only the first source pixel is read, so this one ARGB value stands for the whole source
		// at every destination pixel.
		int sv = srcRawStorage[0];

		/* Source mask image data */
		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		// A null clip becomes the drawable's full extents, so the loops below then cover the whole
		// destination.
		if (dstClipOnSurface == null) dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		/* Compose */
		for (Box box: dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			for(int y = dy1; y < dy2; y++) {
				int dstix = y*dstStride + dx1;
				int maskix = (y-dstY) * maskStride + (dx1-dstX);
				for (int x = dx1; x < dx2; x++) {
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					// A zero source alpha would divide by zero, so the weight goes straight to 255
					// in that case; otherwise the room left in the destination is scaled by the
					// source alpha, e.g. source 200 over destination 100 gives 155*255/200 = 197.
					int faA = (sv>>>24) == 0 ? 255 : (0xff-(dv&0xff)) * 255 / (sv>>>24);
					// A small source alpha can push the weight far past 255: source 50 over
					// destination 0 gives 1300, which is capped to 255, and the blend then comes
					// out as 50.
					if (faA > 255) faA = 255;
					// Example: source alpha 100, destination 200: faA is 140, and (100*140 + 255*200
					// + 127) / 255 = 255.
					int da = ((sv>>>24) * faA +
							(255) * (dv&0xff) +
								127) / 255;
					if (da > 255) da = 255;
					// The cast keeps the low eight bits, so 200 is stored as -56 and is read back
					// as 200 through the 0xff mask.
					dstRawStorage[dstix] = (byte)da;

					dstix++;
					maskix++;
				}
			}
		}
	}

}
