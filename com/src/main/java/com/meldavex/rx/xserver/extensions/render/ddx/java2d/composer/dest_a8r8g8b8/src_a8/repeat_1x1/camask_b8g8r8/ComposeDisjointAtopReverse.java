/*
 * Composites a one-pixel alpha-only source through a component-alpha mask onto a 32-bit ARGB
 * destination in place, using reverse disjoint atop factors. fa is capped at 255, while fb is 255
 * less a quotient, floored at 0. The source alpha is read once. The clip, or the drawable's
 * extents when it is null, is walked box by box and row by row. The mask is addressed relative to
 * dstX, dstY, and each pixel is rewritten from its own channels.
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

public class ComposeDisjointAtopReverse implements IComposer {
	private final BufferedImage maskImage;

	public ComposeDisjointAtopReverse(BufferedImage maskImage) {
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

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
		// The 1x1 source holds a single byte, so one alpha serves every pixel; it is read as
		// 0..255 through & 0xFF.
		byte srcAlpha = srcRawStorage[0];

		int maskRawStorage[] = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		// Mask rows hold one int per pixel with no padding, so the stride is the image width.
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
				// Each clip box must fall inside the mask offset by dstX, dstY, since the mask is
				// read at (x - dstX, y - dstY) with no bounds check.
				int maskIndex = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++) {

					int dstPixel = dstRawStorage[dstIndex];
					int maskPixel = maskRawStorage[maskIndex];

					// fa = min(255, 255 * (255 - ad) / mask)
					int faDivisorA = (srcAlpha & 0xFF);
					// Red comes from the low byte, green from the second and blue from the third;
					// the top byte is ignored.
					int faDivisorR = (maskPixel & 0xff);
					int faDivisorG = (maskPixel >>> 8) & 0xFF;
					int faDivisorB = (maskPixel >>> 16) & 0xFF;
					
					// For Sa=128 and ad=200, faA = 255 * 55 / 128 = 109.
					int faA = faDivisorA == 0 ? Integer.MAX_VALUE : 255 * (255 - (dstPixel >>> 24)) / faDivisorA;
					// A zero source alpha or mask channel yields MAX_VALUE, which the clamp below
					// caps at 255.
					int faR = faDivisorR == 0 ? Integer.MAX_VALUE : 255 * (255 - (dstPixel >>> 24)) / faDivisorR;
					int faG = faDivisorG == 0 ? Integer.MAX_VALUE : 255 * (255 - (dstPixel >>> 24)) / faDivisorG;
					int faB = faDivisorB == 0 ? Integer.MAX_VALUE : 255 * (255 - (dstPixel >>> 24)) / faDivisorB;
					
					// With ad=0 and Sa=128, 65025/128 = 508 caps to 255, and because fb is then 0,
					// that pixel ends up alpha 128 with zero color.
					faA = faA > 255 ? 255 : faA;
					faR = faR > 255 ? 255 : faR;
					faG = faG > 255 ? 255 : faG;
					faB = faB > 255 ? 255 : faB;
					
					// When ad is 0, every fb becomes MAX_VALUE, and the clamp below turns it into
					// 0, clearing the destination's color.
					int fbDivisor = (dstPixel >>> 24);

					// fb = max(0, 255 - (65025 - Sa * mask) / ad)
					int fbA = (fbDivisor == 0 ? Integer.MAX_VALUE : 255 * (255 - (srcAlpha & 0xFF)) / fbDivisor);
					int fbR = (fbDivisor == 0 ? Integer.MAX_VALUE : (65025 - (srcAlpha & 0xFF) * (maskPixel & 0xFF)) / fbDivisor);
					int fbG = (fbDivisor == 0 ? Integer.MAX_VALUE : (65025 - (srcAlpha & 0xFF) * ((maskPixel >>> 8) & 0xFF)) / fbDivisor);
					int fbB = (fbDivisor == 0 ? Integer.MAX_VALUE : (65025 - (srcAlpha & 0xFF) * ((maskPixel >>> 16) & 0xFF)) / fbDivisor);
					
					// For example, ad=128, Sa=255, mask R=200 give 14025/128 = 109, so fbR = 146.
					fbA = fbA > 255 ? 0 : 255 - fbA;
					fbR = fbR > 255 ? 0 : 255 - fbR;
					fbG = fbG > 255 ? 0 : 255 - fbG;
					fbB = fbB > 255 ? 0 : 255 - fbB;

					// Continuing Sa=128 and ad=200, fbA = 255 - 32385/200 = 94, so alpha = (13952
					// + 18800 + 127)/255 = 128.
					int resultA = (((srcAlpha & 0xFF) * faA + (dstPixel >>> 24) * fbA + 127) / 255);
					// The two products can each reach 65025, so the rounded sum can exceed 255.
					if (resultA > 255)
						resultA = 255;

					// RGB ONLY
					int resultR = (((dstPixel >>> 16) & 0xFF) * fbR + 127) / 255;
					int resultG = (((dstPixel >>> 8) & 0xFF) * fbG + 127) / 255;
					int resultB = ((dstPixel & 0xff) * fbB + 127) / 255;

					dstRawStorage[dstIndex] = (resultA << 24 | resultR << 16 | resultG << 8 | resultB);
					dstIndex++;
					maskIndex++;
				}
			}
		}
	}
}
