/*
 * Multiplies each channel of a b8g8r8 destination surface in place by 255 minus the rounded
 * product of an 8-bit source alpha and the matching a8r8g8b8 mask channel, then rescales by 255,
 * so no source colour is written. compose takes the mask stored at construction and walks every
 * box of the destination clip, or of the drawable extents when none is given. It clamps each box
 * to the source rectangle translated to dstX, dstY before the pixel loop.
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

public class ComposeXor implements IComposer {
	private final BufferedImage maskImage;
	
	public ComposeXor(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		// The mask's row stride is its width, and mask pixel (0,0) corresponds to destination
		// dstX, dstY.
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
			// For a negative source origin, srcX -5 with dstX 20 turns into srcX 0 with dstX 25,
			// the destination spot that source column 0 already mapped to.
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
		// A source coordinate plus this offset gives the destination coordinate.
		final int toDestX = dstX - srcX;
		final int toDestY = dstY - srcY;
		
		for (Box box : clipRegion) {
			int dx1 = box.getX1(); // min X, Inclusive
			int dy1 = box.getY1(); // min Y, Inclusive
			int dx2 = box.getX2(); // max X, Not Inclusive
			int dy2 = box.getY2(); // max Y, Not Inclusive
			
			// Clamp example: srcY 0, dstY 4, height 10 and no translation clamp the rows to 4..13.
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
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; ++x) {
					final int dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];
					// Source pixels are single bytes; the row index maps y back by toDestY, and &
					// 0xff yields 0..255.
					int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;
					// Each channel factor is 255 minus the mask channel times the source alpha;
					// mask 255 under an opaque source clears that channel.
					final int fbR = 0xff - ((sa * ((mv >>> 16) & 0xff) + 127) / 255);
					final int fbG = 0xff - ((sa * ((mv >>> 8) & 0xff) + 127) / 255);
					final int fbB = 0xff - ((sa * (mv & 0xff) + 127) / 255);
					// Rounded division (opaque source): (200*63+127)/255 = 49, and with mask 0 the
					// value is kept exactly.
					final int dr = (((dv & 0xff) * fbR) + 127) / 0xff;
					final int dg = (((dv >>> 8) & 0xff) * fbG + 127) / 0xff;
					final int db = (((dv >>> 16) & 0xff) * fbB + 127) / 0xff;
					// Written back with blue at bits 16..23, green in the middle, red in the low
					// byte and the top byte zero. Each channel is at most 255, so no shift spills
					// into another.
					dstRawStorage[dstix] = (db << 16 | dg << 8 | dr);
					++dstix;
					++maskix;
				}
			}
		}
	}
}
