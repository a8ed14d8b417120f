/*
 * Visits each pixel of each box in the destination clip, reads the mask pixel aligned to it, and
 * writes the destination pixel back repacked from its own red, green and blue bytes, so those
 * channels stay as they were and the top byte comes out zero. A null clip stands for the
 * drawable's full extents.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_1x1.camask_b8g8r8;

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

	public ComposeSaturate(BufferedImage maskImage) {
		this.maskImage = maskImage;

	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY,
			int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();

		int dstStride = surfaceBuffer.getStorageStride();

		// The cast needs an int-packed mask image, and the stride below assumes mask rows lie
		// exactly width ints apart.
		int[] maskRawStorage = ((DataBufferInt)(maskImage.getData().getDataBuffer())).getData();
		int maskStride = maskImage.getWidth();

        if(dstClipOnSurface == null){
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			for (int y = dy1; y < dy2; y++) {
				int dstix = (y * dstStride + dx1);
				// The mask's origin sits at (dstX, dstY) on the surface: with dstX=10, dstY=5,
				// mask width 20, row y=7 and dx1=12 the first mask index is 2*20+2=42, and both
				// indices then step by one per pixel.
				int maskix = (((y - dstY) * maskStride) + (dx1 - dstX));
				for (int x = dx1; x < dx2; x++) {
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					int faDivR = mv & 0xff;
					int faR = faDivR == 0 ? Integer.MAX_VALUE : 0 / faDivR;
					if (faR > 255) {
						faR = 255;
					}
					int faDivG = (mv >>> 8) & 0xff;
					int faG = faDivG == 0 ? Integer.MAX_VALUE : 0 / faDivG;
					if (faG > 255) {
						faG = 255;
					}
					int faDivB = (mv >>> 16) & 0xff;
					int faB = faDivB == 0 ? Integer.MAX_VALUE : 0 / faDivB;
					if (faB > 255) {
						faB = 255;
					}


					int dr = ((dv >>> 16) & 0xff);
					int dg = ((dv >>> 8) & 0xff);
					int db = (dv & 0xff);


					// Only three channel bytes are packed, so bits 24-31 of the stored word become
					// zero.
					dstRawStorage[dstix] = dr << 16 | dg << 8  | db;
					++dstix;
					++maskix;
				}
			}

		}

	}

}
