/*
 * Darkens an ARGB destination surface in place where an ARGB source maps onto it, using a
 * per-channel mask image passed to the constructor. The compose method reads the three pixel
 * arrays directly, trims each destination clip box to the source's mapped area, and rewrites each
 * pixel inside it. Source colours never reach the result; only the source alpha and the mask
 * decide how much of the destination remains.
 */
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
 * Multiplies each destination colour channel by one minus the source alpha times the matching mask
 * channel, and the destination alpha by one minus the source alpha.
 */
public class ComposeOutReverse implements IComposer {
	private final BufferedImage maskImage;

	public ComposeOutReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		// The mask is read as one int per pixel, in rows as long as the image width, with its
		// pixel (0, 0) on destination pixel (dstX, dstY). No index below is checked, so the mask
		// must cover the whole trimmed area.
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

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
		// Adding toDestX to a source x gives its destination x: srcX 5 and dstX 20 give 15, so
		// source column 5 lands on destination column 20.
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

		for(Box box : dstClipOnSurface) {
			// clip the box to the source area mapped into destination coordinates
			int dx1 = box.getX1(), dy1 = box.getY1(), dx2 = box.getX2(), dy2 = box.getY2();
			// A box lying wholly outside the source ends with dx1 >= dx2 or dy1 >= dy2, so the
			// loops below skip it.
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

					// The mask's low byte pairs with red and bits 16 to 23 with blue. Source alpha
					// 255 with mask red 128 gives fbR = 255 - 32767/255 = 127, so destination red
					// 200 becomes (200*127 + 127)/255 = 100.
					int fbA = 0xff - (sv >>> 24), fbR = 0xff - ((sv >>> 24)*(mv & 0xff) + 127)/0xff, fbG = 0xff - ((sv >>> 24)*((mv >>> 8) & 0xff) + 127)/0xff, fbB = 0xff - ((sv >>> 24)*((mv >>> 16) & 0xff) + 127)/0xff;

					// The colour factors take the source alpha times the mask channel. Adding 127
					// before dividing by 255 rounds to the nearest value: 200*128 gives 100, and
					// 255*255 stays 255.
					int da = ((dv >>> 24)*fbA + 127)/0xff;
					int dr = (((dv >>> 16) & 0xff)*fbR + 127)/0xff;
					int dg = (((dv >>> 8) & 0xff)*fbG + 127)/0xff;
					int db = ((dv & 0xff)*fbB + 127)/0xff;
					// A product of two bytes divided by 255 is at most 255, since (255*255 +
					// 127)/255 is 255, so the channels can be packed without a clamp.
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

					srcix++;
					dstix++;
					maskix++;
				}
			}
		}
	}
}
