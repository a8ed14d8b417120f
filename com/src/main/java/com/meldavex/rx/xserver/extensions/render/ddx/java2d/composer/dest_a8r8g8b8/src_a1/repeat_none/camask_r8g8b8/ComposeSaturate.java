/*
 * Composes a one-bit-per-pixel source, with no repeat, onto packed 32-bit ARGB destination pixels
 * through an int-packed colour mask, and changes only destination alpha. The compose method clamps
 * each destination clip box to the source rectangle in destination space. It then walks each row
 * with one running index per buffer: a set source bit drives alpha to 255, and a clear bit keeps
 * it.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_none.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeSaturate implements IComposer {
	private final BufferedImage maskImage;

	public ComposeSaturate(BufferedImage maskImage) {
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
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		// The stride becomes a row length in bits, so srcix below counts bits; bit 37, for
		// example, is read from word 1 shifted right by 31 - 5 = 26.
		int srcStride = srcBuffer.getStorageStride() << 5; /* each int corresponds to 32 pixels */

		// The cast only succeeds when the mask raster is backed by ints, with one int per mask
		// pixel.
		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth(); /* as mask image ARGB */

		// A null clip means the whole destination drawable.
		if (dstClipOnSurface == null) 
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// A negative source origin moves to zero and shifts the destination by the same amount:
		// srcX -3 with dstX 10 becomes srcX 0 with dstX 13.
		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

		for(Box box: dstClipOnSurface) 
		{
			int dx1 = box.getX1(), dy1 = box.getY1(), dx2 = box.getX2(), dy2 = box.getY2();

			// These bounds run from dstX up to the translated source width; if the box ends up
			// empty, the row loops never run.
			if(dx1 < srcX + toDestX) dx1 = srcX + toDestX;
			if(dy1 < srcY + toDestY) dy1 = srcY + toDestY;
			if(dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
			if(dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

			for (int y = dy1; y < dy2; ++y) {

				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				// The mask is indexed from the adjusted destination origin, so mask pixel 0,0
				// lines up with dstX, dstY.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);

				for (int x = dx1; x < dx2; ++x) {
					// Source bit (1 bit per pixel)
					int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1F))) & 0x01; /* & 31 == % 32 */

					// Destination color
					int dv = dstRawStorage[dstix];

					// Mask color channels
					int mv = maskRawStorage[maskix];
					// With this divisor, faA is exactly 255 minus the destination alpha: alpha 100
					// gives 255*155/255 = 155.
					int faDivA = 255;
					int faDivR = (mv >>> 16) & 0xFF, faDivG = (mv >>> 8) & 0xFF, faDivB = mv & 0xFF;
					// Factor alpha and factor color
					int faA = 255 * (255 - (dv >>> 24)) / faDivA;
					int faR = faDivR == 0 ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24)) / faDivR;
					int faG = faDivG == 0 ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24)) / faDivG;
					int faB = faDivB == 0 ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24)) / faDivB;

					if(faA > 255) faA = 255;
					if(faR > 255) faR = 255;
					if(faG > 255) faG = 255;
					if(faB > 255) faB = 255;

					// Destination alpha
					int da = (255 * sv * faA + (dv >>> 24) * 255 + 127) / 255;
					// For a set bit on alpha 100, (255*155 + 100*255 + 127)/255 = 255; for a clear
					// bit, (100*255 + 127)/255 = 100.
					if(da > 255) da = 255;

					// Destination color channels
					int dr = (dv >>> 16) & 0xFF, dg = (dv >>> 8) & 0xFF, db = dv & 0xFF;

					// Red, green and blue are repacked as they were read, so only the top byte
					// changes.
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

					++srcix; ++dstix; ++maskix;
				}
			}
		}
	}
}
