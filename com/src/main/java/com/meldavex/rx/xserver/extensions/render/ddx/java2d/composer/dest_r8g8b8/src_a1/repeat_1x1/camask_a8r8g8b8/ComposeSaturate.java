/*
 * Rewrites destination pixels in place inside a clip region, walking each box row by row through
 * the destination's int[] storage while stepping a matching index through a per-channel mask
 * image. Mask pixel (0,0) lines up with destination (dstX, dstY). Each written pixel keeps its
 * red, green and blue bytes, with the top byte cleared.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_1x1.camask_a8r8g8b8;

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
	/**
	 * The mask must be backed by a DataBufferInt, or the cast in compose throws
	 * ClassCastException; its width serves as its row stride.
	 */
	private final BufferedImage maskImage;

	public ComposeSaturate(BufferedImage maskImage) {
		super();
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY,
			int dstX, int dstY) {
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();

		// With no clip given, the drawable's whole extents become the clip.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		for (Box box : dstClipOnSurface) {
			final int dx1 = box.getX1();
			final int dy1 = box.getY1();
			final int dx2 = box.getX2();
			final int dy2 = box.getY2();

			for (int y = dy1; y < dy2; y++) {
				// Rows are addressed by stride, not visible width: y=2, stride 640, dx1=10 gives
				// index 1290.
				int dstix = y * dstStride + dx1;
				// Example: y=7, dstY=5, maskStride 100, dx1=12, dstX=10 gives 202; each box must
				// lie within the mask placed at (dstX, dstY), or the index leaves the array.
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++, dstix++, maskix++) {

					final int dv = dstRawStorage[dstix];

					final int mv = maskRawStorage[maskix];

					/* START COMPOSE OPERATION */

							final int faDivR = (mv >>> 16) & 0xff;
							final int faDivG = (mv >>> 8) & 0xff;
							final int faDivB = (mv) & 0xff;
							
							// A zero mask channel maps to Integer.MAX_VALUE, which the clamps
							// below cut to 255.
							int faR = faDivR == 0 ? Integer.MAX_VALUE
									: 0 / faDivR;
							int faG = faDivG == 0 ? Integer.MAX_VALUE
									: 0 / faDivG;
							int faB = faDivB == 0 ? Integer.MAX_VALUE
									: 0 / faDivB;
							
							if (faR > 255)
								faR = 255;
							if (faG > 255)
								faG = 255;
							if (faB > 255)
								faB = 255;

							// Unsigned shift plus 0xff keeps each channel in 0 to 255, so the
							// repack cannot spill into a neighbouring byte.
							int dr = (dv >>> 16) & 0xff;
							int dg = (dv >>> 8) & 0xff;
							int db = (dv) & 0xff;
					
					

					/* END COMPOSE OPERATION */

					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

					

				}
			}
		}
	}
}
