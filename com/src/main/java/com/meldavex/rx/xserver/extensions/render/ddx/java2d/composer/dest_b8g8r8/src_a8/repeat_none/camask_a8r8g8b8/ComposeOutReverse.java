/*
 * Scales each pixel of a b8g8r8 destination surface, channel by channel, by one minus the product
 * of an 8-bit source alpha and the matching channel of an a8r8g8b8 mask, without repeating the
 * source. The constructor stores the mask. compose walks every box of the destination clip, clamps
 * it to where the source lands once placed at dstX, dstY, and rewrites those pixels in place.
 * Destination and source come from their raw surface storage, and the mask from its own raster.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_none.camask_a8r8g8b8;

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

public class ComposeOutReverse implements IComposer {
	private final BufferedImage maskImage;
	
	public ComposeOutReverse(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		// BufferedImage.getData returns a copy of the mask raster, so the mask is only read here.
		// The cast needs an int-backed image, or it throws ClassCastException.
		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		// The a8 source alpha scales each mask channel (alpha_s = Sa * M).
		ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
		Region clipRegion = dstClipOnSurface;
		if (clipRegion == null) {
			clipRegion = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// Do srcX & srcY less than zero
		if (srcX < 0) {
			// For example, srcX -3 with dstX 10 becomes srcX 0 with dstX 13, which keeps source
			// column 0 at the same destination spot.
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

		final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		final int toDestX = dstX - srcX;
		final int toDestY = dstY - srcY;
		
		for (Box box : clipRegion) {
			int dx1 = box.getX1(); // min X, Inclusive
			int dy1 = box.getY1(); // min Y, Inclusive
			int dx2 = box.getX2(); // max X, Not Inclusive
			int dy2 = box.getY2(); // max Y, Not Inclusive
			
			// The box is clamped to the source span. For example, srcX 2, dstX 10, width 20 and no
			// translation give toDestX 8 and columns 10 to 27. If the clamp leaves nothing, the
			// loops below do not run.
			if (dx1 < srcX + toDestX) {
				dx1 = srcX + toDestX;
			}
			if (dy1 < srcY + toDestY) {
				dy1 = srcY + toDestY;
			}
			if (dx2 > srcX2 + toDestX) {
				dx2 = srcX2 + toDestX;
			}
			if (dy2 > srcY2 + toDestY) {
				dy2 = srcY2 + toDestY;
			}
			for (int y = dy1; y < dy2; ++y) {
				int dstix = y * dstStride + dx1;
				// Mask pixel (0,0) lines up with dstX, dstY, and the mask width is used as its row
				// stride.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; ++x) {
					final int dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];
					int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;
					// For example, sa 128 and mask red 255 give (32640+127)/255 = 128, so fbR is
					// 127.
					final int fbR = 0xff - ((sa * ((mv >>> 16) & 0xff) + 127) / 255);
					final int fbG = 0xff - ((sa * ((mv >>> 8) & 0xff) + 127) / 255);
					final int fbB = 0xff - ((sa * (mv & 0xff) + 127) / 255);
					// Adding 127 rounds to nearest: dest 200 with mask 192 and an opaque source
					// gives (200*63+127)/255 = 49, and a zero mask channel keeps the value exactly.
					final int dr = (((dv & 0xff) * fbR) + 127) / 0xff;
					final int dg = (((dv >>> 8) & 0xff) * fbG + 127) / 0xff;
					final int db = (((dv >>> 16) & 0xff) * fbB + 127) / 0xff;
					dstRawStorage[dstix] = (db << 16 | dg << 8 | dr);
					++dstix;
					++maskix;
				}
			}
		}
	}
}
