/*
 * Scales an RGB destination buffer in place by a per-channel mask multiplied by an 8-bit source
 * alpha. compose reads the destination int buffer, the mask raster and the source bytes. It uses
 * the destination drawable's extents when the clip is null, and folds a negative source origin
 * into the destination origin. Each clip box is trimmed to the source rectangle at the destination
 * offset. Only pixels inside the trimmed box are rewritten.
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
 * Multiplies each destination channel by the source alpha times the matching mask channel, within
 * the clip cut to the translated source bounds.
 */
public class ComposeInReverse implements IComposer {
	/**
	 * One int per mask pixel, rows as wide as the image, origin aligned with dstX/dstY.
	 */
	private final BufferedImage maskImage;
	public ComposeInReverse(BufferedImage maskImage) {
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
			// Raising srcX to 0 raises dstX by the same step, so dstX - srcX holds: srcX=-5,
			// dstX=0 becomes 0 and 5.
			dstX = dstX - srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY = dstY - srcY;
			srcY = 0;
		}
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

		// Source right and bottom edges, exclusive, after adding the surface translation.
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		// Added to source coordinates to place them on the destination, and subtracted in the loop
		// to fetch source alpha.
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
		// The source is one byte per pixel.
		final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		final byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
		final int srcStride = srcBuffer.getStorageStride();
		for (Box box : dstClipOnSurface) {
			// The clamps below keep the box within the shifted source rectangle; a box outside it
			// ends empty.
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

				// The mask index counts from dstX/dstY and starts at zero or more after clamping.
				int maskix = (( y - dstY ) * maskStride) + ( dx1 - dstX );
				for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {
					int dv = (dstRawStorage[dstix]);

					// Source alpha; it scales each mask channel below (x*y/255).
					int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;
					int mv = (maskRawStorage[maskix]);
					// Each mask channel is multiplied by sa and rounded: sa=128 with c=255 gives
					// 128. The mask's top byte does not survive.
					mv = (sa * (mv >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (mv >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (mv & 0xff) + 127) / 255;

					// The scaled mask channel itself is the factor, so sa=0 or a zero mask channel
					// turns that destination channel to 0.
					int fbR = (( mv >>> 16 ) & 0xff );
					int fbG = (( mv >>> 8 ) & 0xff );
					int fbB = ( mv & 0xff );

					// XXX: May be inverted the 0xFF - components
					int dr = (((( dv >>> 16 ) & 0xff ) * (fbR)) + 127) / 0xff;
					// Rounded product: d=200 with factor 128 gives (25600+127)/255 = 100, and a
					// factor of 255 leaves d as it was.
					int dg = (((( dv >>> 8 ) & 0xff ) * (fbG)) + 127) / 0xff;
					int db = (((dv & 0xff) * (fbB)) + 127) / 0xff;
					// Packs red, green and blue back with the top byte zero.
					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
				}
			}
		}
	}
}
