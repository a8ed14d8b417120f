/*
 * Writes the source's channels, each weighted by the matching component-alpha mask byte, over
 * every destination pixel in the clipped area; the old destination value is never read. compose
 * fetches the raw int arrays of both drawables and the mask, shifts a negative source offset onto
 * the destination origin, and trims each clip box to the source rectangle placed on the
 * destination. It then walks rows with one running index per array, each started from its own
 * origin and stride.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_none.camask_b8g8r8;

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

public class ComposeConjointIn implements IComposer {
	/**
	 * The mask's low, middle and high bytes weight the output's low, middle and high bytes.
	 */
	private final BufferedImage maskImage;

	public ComposeConjointIn(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
	                    int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		// The cast needs an int-backed mask raster. The stride is the image width, so mask rows
		// are taken as unpadded.
		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		// A negative source offset moves the destination origin instead: srcX -3 with dstX 10
		// becomes srcX 0, dstX 13, so no source column left of 0 is read.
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

		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// Boxes are narrowed to the source rectangle mapped by toDestX, toDestY, whose left
			// and top equal dstX, dstY. A box wholly outside it leaves an empty span, and the
			// loops then write nothing.
			if (dx1 < (srcX + toDestX)) {
				dx1 = srcX + toDestX;
			}
			if (dy1 < (srcY + toDestY)) {
				dy1 = srcY + toDestY;
			}

			if (dx2 > (srcX2 + toDestX)) {
				dx2 = srcX2 + toDestX;
			}
			if (dy2 > (srcY2 + toDestY)) {
				dy2 = srcY2 + toDestY;
			}

			for (int y = dy1; y < dy2; y++) {
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				// The mask is counted from dstX, dstY, including any shift made for a negative
				// source offset.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++) {
					// source scaled per channel by min(1, 255 / mask)
					int sv = srcRawStorage[srcix];
					int mv = maskRawStorage[maskix];

					int faDivR = (mv & 0xff);
					int faDivG = (mv >>> 8) & 0xff;
					int faDivB = (mv >>> 16) & 0xff;
					// For mask bytes 1 to 255, 65025 divided by the byte is at least 255, and a
					// zero byte takes MAX_VALUE. After the clamps below each factor is therefore
					// 255, and the product reduces to source times mask byte.
					int faR = (faDivR == 0) ? Integer.MAX_VALUE : (0xff * 0xff) / faDivR;
					int faG = (faDivG == 0) ? Integer.MAX_VALUE : (0xff * 0xff) / faDivG;
					int faB = (faDivB == 0) ? Integer.MAX_VALUE : (0xff * 0xff) / faDivB;

					if (faR > 0xff) faR = 0xff;
					if (faG > 0xff) faG = 0xff;
					if (faB > 0xff) faB = 0xff;

					// The source is weighted by the mask, then a rounded divide by 255: red 200
					// under mask 128 with factor 255 gives (25600 + 127) / 255 = 100. Source red
					// comes from bits 16-23 and lands in the low byte of the destination. The top
					// byte is written as 0.
					int dr = ((((sv >>> 16) & 0xff) * faDivR * faR / 0xff) + 0x7f) / 0xff;
					int dg = ((((sv >>> 8) & 0xff) * faDivG * faG / 0xff) + 0x7f) / 0xff;
					int db = ((((sv) & 0xff) * faDivB * faB / 0xff) + 0x7f) / 0xff;


					// store
					dstRawStorage[dstix] = (db << 16) | (dg << 8) | (dr);
					srcix++;
					dstix++;
					maskix++;
				}
			}
		}

	}
}
