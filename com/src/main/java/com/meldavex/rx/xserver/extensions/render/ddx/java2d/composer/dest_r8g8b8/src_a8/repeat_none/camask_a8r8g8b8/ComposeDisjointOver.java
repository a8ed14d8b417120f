/*
 * Multiplies an RGB destination buffer, pixel by pixel, by factors built from a per-channel mask
 * and an 8-bit source alpha. compose reads the destination ints, a copy of the mask raster and the
 * source bytes. It falls back to the destination drawable's extents when no clip region is passed,
 * and moves a negative source origin onto the destination origin. Each clip box is trimmed to
 * where the source lands, and the pixels in it are rewritten in place.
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
 * Multiplies each destination channel by 255 minus the source alpha times the mask channel. The
 * source picture gives that alpha and bounds the area that is written.
 */
public class ComposeDisjointOver implements IComposer {
	/**
	 * Int-per-pixel mask whose origin sits at the destination origin, indexed with the image width
	 * as its row length.
	 */
	private final BufferedImage maskImage;
	public ComposeDisjointOver(BufferedImage maskImage) {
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

		final int[] maskRawStorage = ((DataBufferInt) (maskImage.getData().getDataBuffer())).getData();
		final int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		if (srcX < 0) {
			// Raising srcX to 0 adds the same amount to dstX, so the source-to-destination offset
			// is kept; srcX=-2, dstX=5 becomes 0 and 7.
			dstX = dstX - srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY = dstY - srcY;
			srcY = 0;
		}
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

		// Right and bottom limits of the source, exclusive, taken as width and height plus the
		// surface translation.
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		// Offset from source to destination coordinates; x - toDestX later gives the source column
		// for destination column x.
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
		// The source is one byte per pixel.
		final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		final byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
		final int srcStride = srcBuffer.getStorageStride();
		for (Box box : dstClipOnSurface) {
			// The four checks below clamp the box to the source rectangle at this offset; no
			// overlap leaves an empty range.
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

				// The mask row and column are offsets from dstX/dstY, never negative after the
				// clamping.
				int maskix = (( y - dstY ) * maskStride) + ( dx1 - dstX );
				for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {
					int dv = (dstRawStorage[dstix]);

					// Source alpha; it scales each mask channel below (x*y/255).
					int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;
					// The source alpha was read at the destination position minus toDestX/toDestY,
					// with the byte made unsigned.
					int mv = (maskRawStorage[maskix]);
					// Scales the red, green and blue mask channels by sa with rounding: sa=255
					// keeps each channel, sa=0 makes all of them 0. The alpha byte is not rebuilt.
					mv = (sa * (mv >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (mv >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (mv & 0xff) + 127) / 255;

					int fbDiv = 0xff;
					// 255*(255-m)/255 equals 255 - m exactly, so the factor stays within 0..255.
					int fbR = 0xff * (0xff - (( mv >>> 16 ) & 0xff )) / 0xff;
					int fbG = 0xff * (0xff - (( mv >>> 8 ) & 0xff )) / 0xff;
					int fbB = 0xff * (0xff - ( mv & 0xff )) / 0xff;
					if (fbR > 255) fbR = 255;
					if (fbG > 255) fbG = 255;
					if (fbB > 255) fbB = 255;

					// XXX: May be inverted the 0xFF - components
					int dr = (((( dv >>> 16 ) & 0xff ) * (fbR)) + 127) / 0xff;
					// Rounded product per channel: d=200 and factor 255 give (51000+127)/255 =
					// 200, so a zero scaled mask channel leaves that channel as it was.
					int dg = (((( dv >>> 8 ) & 0xff ) * (fbG)) + 127) / 0xff;
					int db = (((dv & 0xff) * (fbB)) + 127) / 0xff;
					// The written pixel has its top byte zero.
					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
				}
			}
		}
	}
}
