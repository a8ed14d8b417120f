/*
 * Blends one constant colour into an r8g8b8 destination through a per-channel mask, writing each
 * result back into the destination storage. compose takes the colour from element 0 of the source
 * storage. It then walks every box of the destination clip row by row, pairing each destination
 * pixel with the mask pixel at the same offset from (dstX, dstY). The mask's low byte drives red,
 * its middle byte green and its high byte blue, matching the source's b8g8r8 layout.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Adds a single source colour, weighted by a per-channel mask, to the destination scaled by the
 * inverse of that mask, and clamps each channel at 255.
 */
public class ComposeAtop implements IComposer {

	/**
	 * Mask read as packed ints, with a row length equal to the image width and its origin placed
	 * at (dstX, dstY) on the destination.
	 */
	private final BufferedImage maskImage;

	public ComposeAtop(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
			int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		// Only this one source pixel is read; its low byte is red and its high byte blue.
		int sv = srcRawStorage[0];
		
		// Mask
		int[] maskRawStorage = ((DataBufferInt) this.maskImage.getData().getDataBuffer()).getData();
		int maskStride = this.maskImage.getWidth();

		if (dstClipOnSurface == null) {
			// Without a clip, the whole drawable extent is composed.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			for (int y = dy1; y < dy2; y++) {
				int dstix = y * dstStride + dx1;
				// The clip boxes must lie inside the mask placed at (dstX, dstY), because this
				// index is computed without a bounds check.
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

				for (int x = dx1; x < dx2; x++) {
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					// mask	
					int fbDiv = 255 - (mv & 0xFF);
					int fbR = fbDiv;
					
					fbDiv = 255 - (mv >>> 8 & 0xFF);
					int fbG = fbDiv;
					
					fbDiv = 255 - (mv >>> 16 & 0xFF);
					int fbB = fbDiv;

					// Compute final value
					int dr = (((mv & 0xFF) * (sv & 0xFF)) + ((dv >>> 16 & 0xFF) * fbR) + 127)
							/ 255;
					
					// The source is weighted by the mask, so the two weights add up to 255 and the
					// clamp only guards the sum.
					if (dr > 255) {
						dr = 255;
					}
					
					int dg = (((mv >>> 8 & 0xFF) * (sv >>> 8 & 0xFF)) + ((dv >>> 8 & 0xFF) * fbG) + 127)
							/ 255;
					
					if (dg > 255) {
						dg = 255;
					}
					
					
					int db = (((mv >>> 16 & 0xFF) * (sv >>> 16 & 0xFF)) + ((dv & 0xFF) * fbB) + 127)
							/ 255;
					
					if (db > 255) {
						db = 255;
					}

					// The packed pixel has a zero top byte, so any bits the destination word held
					// there are cleared.
					dstRawStorage[dstix] = dr << 16 | dg << 8 | db;

					dstix++;
					maskix++;
				}
			}
		}

	}

}
