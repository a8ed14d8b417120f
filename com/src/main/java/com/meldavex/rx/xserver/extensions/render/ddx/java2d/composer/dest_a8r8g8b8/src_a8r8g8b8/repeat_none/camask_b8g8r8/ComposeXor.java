/*
 * Combines an ARGB source and an ARGB destination in place so that each keeps only what the other
 * leaves uncovered, with a mask image from the constructor weighting the source per colour
 * channel. The compose method trims each destination clip box to where the source maps. For each
 * pixel, it scales the masked source by one minus the destination alpha, and the destination by
 * one minus the source alpha times the mask channel. Three indices move in step along each row.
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
 * Adds the source weighted by the mask, scaled by one minus destination alpha, to the destination,
 * scaled by one minus the source alpha times the mask per colour channel.
 */
public class ComposeXor implements IComposer {
	private final BufferedImage maskImage;

	public ComposeXor(BufferedImage maskImage) {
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
			// A null clip means the whole destination drawable's extents are composed.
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
				// srcix maps row y back to source row y - toDestY and starts at the source column
				// matching dx1. dstix and maskix start at that same destination pixel, and all
				// three advance by one per column.
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for(int x = dx1 ; x < dx2 ; x++) {
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					int faA, faR, faG, faB;
					// One factor serves all four channels.
					faA = faR = faG = faB = 0xff - (dv >>> 24);
					int fbA = 0xff - (sv >>> 24), fbR = 0xff - ((sv >>> 24)*(mv & 0xff) + 127)/0xff, fbG = 0xff - ((sv >>> 24)*((mv >>> 8) & 0xff) + 127)/0xff, fbB = 0xff - ((sv >>> 24)*((mv >>> 16) & 0xff) + 127)/0xff;

					int da = ((sv >>> 24)*faA + (dv >>> 24)*fbA + 127)/0xff; if (da > 0xff) da = 0xff;
					// Each source colour is weighted by its mask channel, and the colour factors take
					// the source alpha times the mask channel. The clamp keeps the sums in a byte.
					int dr = (((sv >>> 16) & 0xff)*(mv & 0xff) + 127)/0xff*faR + ((dv >>> 16) & 0xff)*fbR + 127; dr /= 0xff; if (dr > 0xff) dr = 0xff;
					int dg = (((sv >>> 8) & 0xff)*((mv >>> 8) & 0xff) + 127)/0xff*faG + ((dv >>> 8) & 0xff)*fbG + 127; dg /= 0xff; if (dg > 0xff) dg = 0xff;
					int db = ((sv & 0xff)*((mv >>> 16) & 0xff) + 127)/0xff*faB + (dv & 0xff)*fbB + 127; db /= 0xff; if (db > 0xff) db = 0xff;
					// The clamps above hold each channel within 0 to 255, so no shifted value
					// spills into a neighbouring byte.
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

					srcix++;
					dstix++;
					maskix++;
				}
			}
		}
	}
}
