/*
 * Replaces each 8-bit destination value inside the clip with a result built from its inverse and
 * the top bit of the first source word: set gives 255 minus the old value, clear gives 0. compose
 * reads the source bit once and falls back to the drawable's extents for a null clip. It then
 * rewrites the surface's raw bytes box by box and row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointOut implements IComposer {
	private final BufferedImage maskImage;

	public ComposeDisjointOut(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
	                    int srcX, int srcY,
	                    int dstX, int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();


		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		// Only the top bit of the first source word survives the unsigned shift, so sv is 0 or 1.
		int sv = srcRawStorage[0] >>> 31;

		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			for (int y = dy1; y < dy2; y++) {
				int dstix = y * dstStride + dx1;
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);

				int x = dx1;
				while (x < dx2) {
					byte dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					// Source factor from the inverted destination alpha
					int faDivA = 255;
					// The byte is masked with 0xFF so a value from 0 to 255 comes back despite
					// Java's signed bytes. Dividing 255 times the inverse by 255 leaves exactly
					// 255 - dv, so faA stays in 0 to 255.
					int faA = 255 * (255 - (dv & 0xFF)) / 255;
					faA = faA > 255 ? 255 : faA;
					// For sv = 1 and dv = 55, (255 * 200 + 127) / 255 = 200. For sv = 0 the sum is
					// 127, which rounds down to 0.
					int da = (sv * 255 * faA + 127)/255;
					dstRawStorage[dstix] = (byte)da;

					x++;
					dstix++;
					maskix++;
				}
			}
		}
	}


}
