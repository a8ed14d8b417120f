package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_none.camask_b8g8r8;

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

/**
 * Adds the source weighted by the mask, scaled per channel by min(1, (1 - destination alpha) /
 * (source alpha * mask)), to the unscaled destination, clamping each channel at 255.
 */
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
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// Shifting both origins together keeps the source-to-destination offset and stops the
		// source index going negative.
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

		for(Box box : dstClipOnSurface) {
			// clip the box to the source area mapped into destination coordinates
			int dx1 = box.getX1(), dy1 = box.getY1(), dx2 = box.getX2(), dy2 = box.getY2();
			if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
			if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
			if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
			if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

			for(int y = dy1 ; y < dy2 ; y++) {
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for(int x = dx1 ; x < dx2 ; x++) {
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					int faA, faR, faG, faB;
					// The colours divide by the source alpha times the mask channel. A zero divisor
					// would divide by zero, so its factor becomes
					// Integer.MAX_VALUE, which the clamp below brings down to 255.
					int faDivA = (sv >>> 24), faDivR = ((sv >>> 24)*(mv & 0xff) + 127)/0xff, faDivG = ((sv >>> 24)*((mv >>> 8) & 0xff) + 127)/0xff, faDivB = ((sv >>> 24)*((mv >>> 16) & 0xff) + 127)/0xff;
					// Alpha divides by the source alpha.
					faA = faDivA == 0 ? Integer.MAX_VALUE : 0xff*(0xff - (dv >>> 24))/faDivA;
					// Example: destination alpha 128 with source alpha 255 and mask red 64 gives
					// 255*127/64 = 506, clamped to 255. With mask red 255 it gives 127.
					faR = faDivR == 0 ? Integer.MAX_VALUE : 0xff*(0xff - (dv >>> 24))/faDivR;
					faG = faDivG == 0 ? Integer.MAX_VALUE : 0xff*(0xff - (dv >>> 24))/faDivG;
					faB = faDivB == 0 ? Integer.MAX_VALUE : 0xff*(0xff - (dv >>> 24))/faDivB;

					// These clamps must run before the multiplies below, which an unclamped
					// Integer.MAX_VALUE would overflow. After them each sum is at most 130177.
					if (faA > 0xff) faA = 0xff;
					if (faR > 0xff) faR = 0xff;
					if (faG > 0xff) faG = 0xff;
					if (faB > 0xff) faB = 0xff;

					int da = ((sv >>> 24)*faA + 0xff*(dv >>> 24) + 127)/0xff; if (da > 0xff) da = 0xff;
					int dr = (((sv >>> 16) & 0xff)*(mv & 0xff) + 127)/0xff*faR + 0xff*((dv >>> 16) & 0xff) + 127; dr /= 0xff; if (dr > 0xff) dr = 0xff;
					int dg = (((sv >>> 8) & 0xff)*((mv >>> 8) & 0xff) + 127)/0xff*faG + 0xff*((dv >>> 8) & 0xff) + 127; dg /= 0xff; if (dg > 0xff) dg = 0xff;
					int db = ((sv & 0xff)*((mv >>> 16) & 0xff) + 127)/0xff*faB + 0xff*(dv & 0xff) + 127; db /= 0xff; if (db > 0xff) db = 0xff;
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

					srcix++;
					dstix++;
					maskix++;
				}
			}
		}
	}
}
