/*
 * Scales each destination pixel, channel by channel, by a factor taken from a one-bit source pixel
 * and the matching channel of a per-component mask. compose fetches the raw int arrays and makes
 * the source origin non-negative. It then trims each destination clip box to the area the source
 * covers and scans it row by row. Destination and mask indices step together, and the source bit
 * is found by its bit address. Pixels outside the trimmed boxes are not written.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_none.camask_r8g8b8;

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
 * Composes a conjoint_in_reverse mode on the dest_b8g8r8, src_a1, repeat_none, camask_r8g8b8 picture types to the surface
 *
 */
public class ComposeConjointInReverse implements IComposer {

	/**
	 * Per-component mask, one int per pixel, with red in bits 16..23, green in 8..15 and blue in
	 * 0..7; its pixel (0, 0) lines up with destination point (dstX, dstY).
	 */
	private final BufferedImage maskImage;

	public ComposeConjointInReverse( BufferedImage maskImage ) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		// Ints per row times 32 gives bits per row, so srcix below is a bit address; with stride
		// 3, source pixel (5, 2) is bit 197, which is int 6, bit 5 from the left.
		int srcStride = srcBuffer.getStorageStride()<<5;

		// BufferedImage.getData returns a copy of the whole image, so this array is built afresh
		// on each call.
		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if( dstClipOnSurface == null )
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		// Moving both origins by the same amount keeps the source-to-destination offset; srcX -3
		// with dstX 10 becomes 0 and 13, offset 13 either way.
		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY= 0;
		}
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
		for(Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// Each box is cut to the destination pixels whose source pixel lies inside the source;
			// a box wholly outside ends with dx1 >= dx2 or dy1 >= dy2, and the loops skip it.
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

			for(int y = dy1; y < dy2; y++) {
				int dstix = y * dstStride + dx1;
				int maskix = (y - dstY)*maskStride + (dx1 - dstX);
				for(int x = dx1; x < dx2; x++) {
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					// The source bit under this pixel, leftmost pixel first in each int, is 0 or 1.
					int srcix = (y-toDestY)*srcStride + (x-toDestX);
					int sv = (srcRawStorage[srcix>>5] >>> (31-(srcix&0x1F))) & 1;

					int fbDiv = 255;
					// 255 * sv*c / 255 is exactly sv*c, so each factor is the source bit times the
					// mask channel, 0..255.
					int fbR = 255 * sv * ((mv >>> 16) & 0xFF) / 255;
					int fbG = 255 * sv * ((mv >>> 8) & 0xFF) / 255;
					int fbB = 255 * sv * ((mv) & 0xFF) / 255;
					fbR = (fbR > 255) ? 255 : fbR;
					fbG = (fbG > 255) ? 255 : fbG;
					fbB = (fbB > 255) ? 255 : fbB;

					// This is a rounded scale. For example, 200 with factor 128 (mask 128 under a
					// set source bit) gives (25600 + 127) / 255 = 100. The destination keeps bits
					// 0..7 in dr and bits 16..23 in db.
					int dr = (((dv) & 0xFF) * fbR + 127) / 255;
					int dg = (((dv >>> 8)  & 0xFF) * fbG + 127) / 255;
					int db = (((dv >>> 16) & 0xFF) * fbB + 127) / 255;
					// The top byte is written as zero.
					dstRawStorage[dstix] = (db << 16) | (dg << 8) | (dr);
					dstix++;
					maskix++;
				}
			}
		}
	}

}
