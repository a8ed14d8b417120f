/*
 * Scales each channel of an r8g8b8 destination in place by the matching channel of a
 * component-alpha mask. compose walks the destination clip boxes row by row. It pairs each
 * destination pixel with the mask pixel at the same offset from (dstX, dstY), where the low mask
 * byte scales red and the high byte scales blue.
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
 * Scales each destination channel by the matching component-alpha mask
 * channel; the source pixels are not read.
 */
public class ComposeAtopReverse implements IComposer {

	private final BufferedImage maskImage;

	public ComposeAtopReverse(BufferedImage maskImage) {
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

		// With no clip, the whole drawable extent is scaled.
		if (dstClipOnSurface == null) {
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

					// mask	
					int fbR = (mv & 0xFF) ;
					int fbG = (mv >>> 8 & 0xFF);
					int fbB = (mv >>> 16 & 0xFF);
					
					// Compute final value
					int dr = ((dv >>> 16 & 0xFF) * fbR + 127) / 255;
					int dg = ((dv >>> 8 & 0xFF) * fbG + 127) / 255;
					int db = ((dv & 0xFF) * fbB + 127) / 255;
					
					// The top byte of the written pixel is always zero.
					dstRawStorage[dstix] = dr << 16 | dg << 8 | db;

					dstix++;
					maskix++;
				}
			}
		}

	}

}
