/*
 * Keeps only the part of each destination channel that the mask does not cover: red, green and
 * blue are each multiplied by 255 minus the matching mask channel and rounded back to 0..255. No
 * source term is added, and the source picture is never read. The per-pixel arithmetic is the same
 * as in ComposeOutReverse.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1.camask_a8r8g8b8;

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
 * PictOpXor
 * 
 */
public class ComposeXor implements IComposer {

	private final BufferedImage maskImage;

	public ComposeXor(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		// Without a clip, the drawable's full extents are used.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// iterate over regions and compose to appropriate places in surface
		for (Box box : dstClipOnSurface) {

            int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			int dstix;
			int maskix;
			for (int y = dy1; y < dy2; y++) {
				dstix = y * dstStride + dx1;
				// The box must lie inside the mask placed at (dstX, dstY); otherwise the index
				// leaves its row or the array.
				maskix = (y - dstY)*maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {
					int dv = dstRawStorage[dstix]; // destination value

					int mv = maskRawStorage[maskix]; // musk value

					// Weight is 255 minus the mask, so mask 255 clears the channel.
					int fbR = 255-((mv>>>16)&0xff);
					int fbG = 255-((mv>>>8)&0xff);
					int fbB = 255-((mv)&0xff);

					// compose the color components
					int dr = ((dv >>> 16) & 0xff) * fbR;
					// Dest 100 and mask 0 give (25500+127)/255 = 100, unchanged; the result stays
					// within 0..255.
					dr = (dr + 127) / 255; // round

					int dg = ((dv >>> 8) & 0xff) * fbG;
					dg = (dg + 127) / 255; // round

					int db = ((dv) & 0xff) * fbB;
					db = (db + 127) / 255; // round

					// Stored with a zero top byte.
					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db);

				}
			}
		}


	}
}
