/*
 * Rewrites each destination pixel inside the clip to an alpha-only value: the one-pixel source
 * alpha scaled by a disjoint in factor, with the color channels zeroed. The source alpha byte is
 * read once. The clip, or the drawable's extents when it is null, is then walked box by box and
 * row by row, with the destination and mask indexes advancing together.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointIn implements IComposer {
	private final BufferedImage maskImage;

	public ComposeDisjointIn(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		// Surface DST
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		// Surface SRC

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
		// The 1x1 source gives this one alpha byte to every pixel.
		byte srcAlpha = srcRawStorage[0];

		int maskRawStorage[] = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		for (Box box : dstClipOnSurface) {

			int dx1 = box.getX1();
			int dy1 = box.getY1();

			int dx2 = box.getX2();
			int dy2 = box.getY2();

			for (int y = dy1; y < dy2; y++) {
				int dstIndex = y * dstStride + dx1;
				// The mask is indexed at (x - dstX, y - dstY), so each clip box must lie within
				// the mask at that offset.
				int maskIndex = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++) {

					int dstPixel = dstRawStorage[dstIndex];
					int maskPixel = maskRawStorage[maskIndex];

					// fa = max(0, 255 - 255 * (255 - ad) / srcA)
					int faDivisorA = (srcAlpha & 0xFF);
					// With ad=255 the quotient is 0, so faA is 255 and the result equals the
					// source alpha. With ad=0 the quotient is at least 255 for any nonzero source
					// alpha, so faA is 0.
					int faA = faDivisorA == 0 ? Integer.MAX_VALUE : 255 * (255 - (dstPixel >>> 24)) / faDivisorA;
					// A zero source alpha yields MAX_VALUE, which the clamp turns into 0.
					faA = faA > 255 ? 0 : 255 - faA;
					
					// For example, srcA=128 and ad=200 give faA 146 and (18688+127)/255 = 73.
					int resultA = (((srcAlpha & 0xFF) * faA  + 127) / 255);
					
					// Only alpha is written, and red, green and blue become 0. Sa and faA never
					// exceed 255, so resultA stays within 255 without a clamp.
					dstRawStorage[dstIndex] = (resultA << 24);
					dstIndex++;
					maskIndex++;
				}
			}
		}

	}
}
