/*
 * Writes the source's channels, each scaled by a factor derived from the matching component-alpha
 * mask byte, over every destination pixel in the clipped area, without reading the old value.
 * compose fetches the three raw int arrays and moves a negative source offset onto the destination
 * origin. It trims each clip box to the source rectangle placed there and walks rows with one
 * running index per array.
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

public class ComposeConjointOut implements IComposer {
	private final BufferedImage maskImage;

	public ComposeConjointOut(BufferedImage maskImage) {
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

		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		// Example: srcY -2 with dstY 5 becomes srcY 0, dstY 7, and the mask origin moves with it.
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
				// The source index maps the destination position back through toDestX, toDestY,
				// while the mask index below counts from dstX, dstY.
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++) {
					// source scaled per channel by the complement of min(1, 255 / mask)
					int sv = srcRawStorage[srcix];

					int mv = maskRawStorage[maskix];

					int faDivR = (mv & 0xff);
					int faDivG = (mv >>> 8) & 0xff;
					int faDivB = (mv >>> 16) & 0xff;
					// A zero byte takes MAX_VALUE, which keeps the division from seeing 0.
					int faR = (faDivR == 0) ? Integer.MAX_VALUE : (0xff * 0xff) / faDivR;
					int faG = (faDivG == 0) ? Integer.MAX_VALUE : (0xff * 0xff) / faDivG;
					int faB = (faDivB == 0) ? Integer.MAX_VALUE : (0xff * 0xff) / faDivB;

					// A quotient above 255 gives 0, otherwise the factor is 255 minus the
					// quotient. Mask 128: 65025 / 128 = 508, so 0. Mask 255: quotient 255, so 255
					// - 255 = 0. Mask 0: MAX_VALUE, so 0.
					faR = (faR > 0xff) ? (0) : (0xff - faR);
					faG = (faG > 0xff) ? (0) : (0xff - faG);
					faB = (faB > 0xff) ? (0) : (0xff - faB);


					// Source bits 16-23 land in the output low byte. With factor 0 the rounded
					// result is 127 / 255 = 0, and the top byte is written as 0.
					int dr = ((((sv >>> 16) & 0xff) * faR) + 0x7f) / 0xff;
					int dg = ((((sv >>> 8) & 0xff) * faG) + 0x7f) / 0xff;
					int db = ((((sv) & 0xff) * faB) + 0x7f) / 0xff;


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
