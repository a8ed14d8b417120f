/*
 * Inverts the alpha of each pixel in an 8-bit alpha destination within the clip, writing 255 - d.
 * It walks the clip boxes row by row, using the drawable extents when no clip is given. A
 * destination index and a mask index move in step. Two factors are derived from the destination
 * alpha and then blended into the new byte.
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

public class ComposeDisjointXor implements IComposer {
	private final BufferedImage maskImage;

	public ComposeDisjointXor(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
			int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		for (Box b : dstClipOnSurface) {
			int dx1 = b.getX1();
			int dy1 = b.getY1();
			int dx2 = b.getX2();
			int dy2 = b.getY2();

			for (int y = dy1; y < dy2; ++y) {
				int dstix = y * dstStride + dx1;
				// The mask is aligned so its top-left pixel lies at (dstX, dstY) on the
				// destination.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; ++x) {
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					int faRaw = /* PictOpDisjointXor */255;
					int faDivA = (255);
					int faA;
					if (faDivA == 0) {
						faA = Integer.MAX_VALUE;
					} else {
						// With faRaw and faDivA both 255, this reduces to exactly 255 - d: d 200
						// gives 255 * 55 / 255 = 55.
						faA = faRaw * ((255 - (dv & 0xff))) / faDivA;
					}

					if (faA > 255) {
						faA = 255;
					}

					int fbRaw = /* PictOpDisjointXor */0;

					int fbDiv = (dv & 0xff);
					int fbA;
					// fbA is 255 only when d is 0, because the huge value is clamped; otherwise 0
					// / d gives 0.
					if (fbDiv == 0) {
						fbA = Integer.MAX_VALUE;
					} else {
						fbA = fbRaw / fbDiv;
					}
					if (fbA > 255) {
						fbA = 255;
					}

					// Traced: d 0 gives (255 * 255 + 0 + 127) / 255 = 255, and d 200 gives (255 *
					// 55 + 0 + 127) / 255 = 55; the + 127 rounds to nearest.
					int da = ((255 * faA) + (dv & 0xff) * fbA + 127) / 255;

					if (da > 255) {
						da = 255;
					}

					// The cast stores the low 8 bits, so 255 becomes byte -1 and reads back as 255
					// after & 0xff.
					dstRawStorage[dstix] = (byte) da;
					++dstix;
					++maskix;
				}
			}
		}
	}
}
