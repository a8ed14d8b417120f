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

/**
 * Scales each destination channel by an fb taken from the source alpha times the mask and the
 * destination alpha; alpha uses the single source alpha byte instead of the mask.
 */
public class ComposeDisjointOutReverse implements IComposer {
	private final BufferedImage maskImage;

	public ComposeDisjointOutReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

		// Surface DST
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		// The 1x1 source holds one alpha byte for every pixel.
		byte srcAlpha = ((byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0];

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
				// The mask is anchored at (dstX, dstY). For example, dstX=10, dstY=5, a box
				// starting at (12,7) and mask width 100 give index 202.
				int maskIndex = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++) {

					int dstPixel = dstRawStorage[dstIndex];
					int maskPixel = maskRawStorage[maskIndex];

					int fbDivisor = (dstPixel >>> 24);

					// fb = min(255, (65025 - Sa * mask) / ad)
					int fbA = (fbDivisor == 0 ? Integer.MAX_VALUE : 255 * (255 - (srcAlpha & 0xFF)) / fbDivisor);
					int fbR = (fbDivisor == 0 ? Integer.MAX_VALUE : (65025 - (srcAlpha & 0xFF) * (maskPixel & 0xFF)) / fbDivisor);
					int fbG = (fbDivisor == 0 ? Integer.MAX_VALUE : (65025 - (srcAlpha & 0xFF) * ((maskPixel >>> 8) & 0xFF)) / fbDivisor);
					int fbB = (fbDivisor == 0 ? Integer.MAX_VALUE : (65025 - (srcAlpha & 0xFF) * ((maskPixel >>> 16) & 0xFF)) / fbDivisor);

					// For example, ad=200, Sa=255 and mask R=100 give 39525/200 = 197. Smaller ad
					// values saturate at 255.
					fbA = fbA > 255 ? 255 : fbA;
					fbR = fbR > 255 ? 255 : fbR;
					fbG = fbG > 255 ? 255 : fbG;
					fbB = fbB > 255 ? 255 : fbB;
					
					// With a source alpha of 255, fbA is 0 for nonzero ad, and ad is 0 otherwise,
					// so the resulting alpha is 0.
					int resultA = (((dstPixel >>> 24)) * fbA + 127) / 255;

					// RGB ONLY
					int resultR = (((dstPixel >>> 16) & 0xFF) * fbR + 127) / 255;
					int resultG = (((dstPixel >>> 8) & 0xFF) * fbG + 127) / 255;
					int resultB = ((dstPixel & 0xFF) * fbB + 127) / 255;

					dstRawStorage[dstIndex] = (resultA << 24 | resultR << 16 | resultG << 8 | resultB);
					dstIndex++;
					maskIndex++;
				}
			}
		}

	}
}
