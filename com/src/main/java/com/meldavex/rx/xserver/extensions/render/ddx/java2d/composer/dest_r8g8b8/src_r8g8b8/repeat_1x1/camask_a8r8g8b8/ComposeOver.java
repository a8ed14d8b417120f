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

public class ComposeOver implements IComposer {

	private final BufferedImage maskImage;

	public ComposeOver(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		// The source is treated as one pixel: only element 0 is read, so srcX and srcY are unused.
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		// note that is because of the "repeat" property of this picture!
		int sv = srcRawStorage[0]; // source value

		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null) {
			// A null clip means the whole drawable is composed.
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
				// The mask's origin sits at (dstX, dstY), so every clip box must lie inside the
				// mask.
				maskix = (y - dstY)*maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {
					int dv = dstRawStorage[dstix]; // destination value

					int mv = maskRawStorage[maskix]; // musk value

					// final alpha
					int fbR = 255-((mv>>>16)&0xff);
					int fbG = 255-((mv>>>8)&0xff);
					int fbB = 255-((mv)&0xff);

					// The equation is result = src*fa + dst*fb
					// We do every color component at a time

					int dr = ((mv>>>16)&0xff)*((sv >>> 16) & 0xff) + ((dv >>> 16) & 0xff) * fbR;
					// The source term is weighted by the mask, and the dest term by 255 minus the
					// mask. Source 200, dest 100 and mask 0 give 25500, which rounds to 100. Mask
					// 255 yields the source value.
					dr = (dr + 127) / 255; // round
					// adjust to 255 max
					if (dr > 255)
						dr = 255;

					int dg = ((mv>>>8)&0xff)*((sv >>> 8) & 0xff) + ((dv >>> 8) & 0xff) * fbG;
					dg = (dg + 127) / 255; // round
					// adjust to 255 max
					if (dg > 255)
						dg = 255;

					int db = ((mv)&0xff)*((sv) & 0xff) + ((dv) & 0xff) * fbB;
					db = (db + 127) / 255; // round
					// adjust to 255 max
					if (db > 255)
						db = 255;

					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db);

				}
			}
		}


	}
}
