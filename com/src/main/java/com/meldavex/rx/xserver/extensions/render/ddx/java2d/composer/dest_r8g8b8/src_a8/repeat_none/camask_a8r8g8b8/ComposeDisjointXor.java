/*
 * Rewrites an RGB destination buffer in place, scaling its channels by the complement of a mask
 * scaled by an 8-bit source alpha. compose fetches the destination ints, the mask ints and the
 * source bytes. With no clip region it uses the destination's full extents, and it moves a
 * negative source origin onto the destination origin. The clip boxes are trimmed to the source
 * rectangle at that offset. Each remaining pixel combines three aligned reads into one packed RGB
 * value.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_none.camask_a8r8g8b8;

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
 * Scales each destination channel by 255 minus the source alpha times the mask channel, inside the
 * clip intersected with the translated source bounds.
 */
public class ComposeDisjointXor implements IComposer {
	/**
	 * Mask raster with one int per pixel and rows as wide as the image; its origin matches the
	 * destination origin.
	 */
	private final BufferedImage maskImage;
	public ComposeDisjointXor(BufferedImage maskImage) {
		this.maskImage = maskImage;

	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
	                    Region dstClipOnSurface, int srcX, int srcY, int dstX,
	                    int dstY) {
		IDDXDrawable surfaceOwner;
		ISurfaceBuffer surfaceBuffer;
		surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		// The int array comes from BufferedImage.getData(), a copy of the image raster, and is
		// only read below.
		final int[] maskRawStorage = ((DataBufferInt) (maskImage.getData().getDataBuffer())).getData();
		final int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		if (srcX < 0) {
			// Shifts dstX by the amount srcX is raised, keeping dstX - srcX: srcX=-1, dstX=8
			// becomes 0 and 9.
			dstX = dstX - srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY = dstY - srcY;
			srcY = 0;
		}
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

		// Exclusive source limits in surface coordinates, used to stop the loops at the source's
		// edge.
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		// Destination minus source origin; the loop subtracts it from x and y to reach the
		// matching source byte.
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
		// The source is one byte per pixel.
		final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		final byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
		final int srcStride = srcBuffer.getStorageStride();
		for (Box box : dstClipOnSurface) {
			// The box is clamped to the source rectangle at this offset; a box outside it is left
			// with an empty range.
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// Src Picture box on dst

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

			for (int y = dy1; y < dy2; y++) {
				int dstix = (y * dstStride) + dx1;

				// Offsets from dstX/dstY locate the mask pixel; both are at least zero once the
				// box is clamped.
				int maskix = (( y - dstY ) * maskStride) + ( dx1 - dstX );
				for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {
					int dv = (dstRawStorage[dstix]);

					// Source alpha; it scales each mask channel below (x*y/255).
					int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;
					// The source alpha read just above comes from the destination position minus
					// the offset, taken as 0..255.
					int mv = (maskRawStorage[maskix]);
					// Rounded per-channel scaling by sa: sa=64 with c=200 gives (12800+127)/255 =
					// 50. Only three channels are rebuilt, so the top byte of mv is zero.
					mv = (sa * (mv >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (mv >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (mv & 0xff) + 127) / 255;
					int faDivR = ( mv >>> 16 ) & 0xff;
					int faDivG = ( mv >>> 8 ) & 0xff;
					int faDivB = mv & 0xff;
					int faR = faDivR == 0 ? Integer.MAX_VALUE : ( 0 / faDivR );
					int faG = faDivG == 0 ? Integer.MAX_VALUE : ( 0 / faDivG );
					int faB = faDivB == 0 ? Integer.MAX_VALUE : ( 0 / faDivB );
					if (faR > 255) faR = 255;
					if (faG > 255) faG = 255;
					if (faB > 255) faB = 255;

					int fbDiv = 0xff;
					// Reduces to 255 - m: a scaled channel of 50 gives a factor of 205.
					int fbR = 0xff * (0xff - (( mv >>> 16 ) & 0xff )) / 0xff;
					int fbG = 0xff * (0xff - (( mv >>> 8 ) & 0xff )) / 0xff;
					int fbB = 0xff * (0xff - ( mv & 0xff )) / 0xff;
					if (fbR > 255) fbR = 255;
					if (fbG > 255) fbG = 255;
					if (fbB > 255) fbB = 255;

					// XXX: May be inverted the 0xFF - components
					int dr = (((( dv >>> 16 ) & 0xff ) * (fbR)) + 127) / 0xff;
					int dg = (((( dv >>> 8 ) & 0xff ) * (fbG)) + 127) / 0xff;
					// Per-channel product rounded to nearest: d=100 with factor 205 gives
					// (20500+127)/255 = 80.
					int db = (((dv & 0xff) * (fbB)) + 127) / 0xff;
					// Stores the packed red, green and blue with a zero top byte.
					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
				}
			}
		}
	}
}
