/*
 * Darkens each pixel of a b8g8r8 destination surface in place: every channel is multiplied by one
 * minus the rounded product of the 8-bit source alpha and the matching a8r8g8b8 mask channel, and
 * no source colour is added. compose reads the mask kept by the constructor and falls back to the
 * drawable extents when no clip is given. It then moves a negative source origin to zero and
 * clamps each clip box to the source area mapped onto the destination before the per-pixel pass.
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

public class ComposeOver implements IComposer {
	/**
	 * Per-channel mask, indexed relative to the destination origin dstX, dstY, with its width as
	 * the row stride.
	 */
	private final BufferedImage maskImage;
	
	public ComposeOver(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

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
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		
		// Exclusive source edges in source coordinates: the drawable size plus the surface
		// translation.
		final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		// Source-to-destination offset; after the origin fix-up, srcX + toDestX is simply dstX.
		final int toDestX = dstX - srcX;
		final int toDestY = dstY - srcY;
		
		for (Box box : clipRegion) {
			// Portion of the destination region to consider. Portions outside of the source area will be ignored
			int dx1 = box.getX1(); // min X, Inclusive
			int dy1 = box.getY1(); // min Y, Inclusive
			int dx2 = box.getX2(); // max X, Not Inclusive
			int dy2 = box.getY2(); // max Y, Not Inclusive
			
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
				// The destination is indexed in surface coordinates, while the mask index
				// subtracts the destination origin.
				int dstix = y * dstStride + dx1;
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; ++x) {
					final int dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];
					// Each source pixel is one byte, found by mapping x, y back through toDestX,
					// toDestY; & 0xff turns the signed byte into 0..255.
					int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;
					final int fbR = 0xff - ((sa * ((mv >>> 16) & 0xff) + 127) / 255);
					final int fbG = 0xff - ((sa * ((mv >>> 8) & 0xff) + 127) / 255);
					final int fbB = 0xff - ((sa * (mv & 0xff) + 127) / 255);
					// With mask 0 the result is (d*255+127)/255 = d; with mask 255 under an opaque
					// source it is 0.
					final int dr = (((dv & 0xff) * fbR) + 127) / 0xff;
					// Destination red is the low byte and pairs with the mask's bits 16..23.
					// Destination blue sits in bits 16..23 and pairs with the mask's low byte.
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
