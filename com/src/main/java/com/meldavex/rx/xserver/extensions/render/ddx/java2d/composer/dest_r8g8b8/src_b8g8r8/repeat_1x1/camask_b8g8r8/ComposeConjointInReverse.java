/*
 * Scales each channel of an r8g8b8 destination in place by the matching channel of a mask, giving
 * the same result as ComposeAtopReverse. compose iterates the clip boxes row by row and pairs each
 * destination pixel with the mask pixel at the same offset from (dstX, dstY); the low mask byte
 * scales red. Source pixels are not read.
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

public class ComposeConjointInReverse implements IComposer {

	private final BufferedImage maskImage;

	public ComposeConjointInReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
			int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		// Mask
		int[] maskRawStorage = ((DataBufferInt) this.maskImage.getData().getDataBuffer()).getData();
		// Mask rows are taken to be exactly the image width in ints.
		int maskStride = this.maskImage.getWidth();

		if (dstClipOnSurface == null) {
			// With no clip, the whole drawable extent is scaled.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			for (int y = dy1; y < dy2; y++) {
				int dstix = y * dstStride + dx1;
				// The boxes must fall inside the mask placed at (dstX, dstY), since this index is
				// not bounds checked.
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

				for (int x = dx1; x < dx2; x++) {
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					int fbDiv = 255;
					// For any byte m, 255*m/255 is exactly m, so the clamps below never change Fb.
					int fbR = 255 * (mv & 0xFF)/255;
					int fbG = 255 * (mv >>> 8 & 0xFF)/255;
					int fbB = 255 * (mv >>> 16 & 0xFF)/255;
					
					if (fbR > 255) {
						fbR = 255;
					}
					
					if (fbG > 255) {
						fbG = 255;
					}
					
					if (fbB > 255) {
						fbB = 255;
					}

					// Destination 90 with mask 200 gives 18000 + 127 = 18127, and 18127/255 is 71.
					// Mask 255 returns the channel unchanged and mask 0 gives 0.
					int dr = ((((dv >>> 16 & 0xFF) * fbR)) + 127) / 255;
					int dg = ((((dv >>> 8 & 0xFF) * fbG)) + 127) / 255;
					int db = ((((dv & 0xFF) * fbB)) + 127) / 255;

					// The written pixel has a zero top byte.
					dstRawStorage[dstix] = dr << 16 | dg << 8 | db;

					dstix++;
					maskix++;
				}
			}
		}
	}

}
