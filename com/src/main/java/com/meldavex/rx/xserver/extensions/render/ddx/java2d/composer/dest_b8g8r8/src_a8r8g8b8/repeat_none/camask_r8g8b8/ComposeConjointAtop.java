/*
 * Composites an a8r8g8b8 source into a b8g8r8 surface buffer under an r8g8b8 per-channel mask. The
 * source is weighted by the mask, then by a factor fa, and added to the destination times 255
 * minus source alpha times mask. Each channel is clamped to a byte. compose cuts each clip box to
 * the source rectangle mapped into the destination and steps source, destination and mask indices
 * together.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_none.camask_r8g8b8;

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

public class ComposeConjointAtop implements IComposer {
	/**
	 * The mask stores red in bits 16 to 23 and blue in the low byte, while the destination stores
	 * them the other way round.
	 */
	private final BufferedImage maskImage;

	public ComposeConjointAtop(BufferedImage maskImage) {
		super();
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();

		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		// getData returns a raster copy, so the mask is a snapshot per call. Its stride is taken
		// as the image width and the cast needs int-backed data.
		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		// A null clip means the whole drawable extents.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// Negative source origins move to zero and push the destination origin by the same amount.
		if (srcX < 0) {
			dstX -= srcX;

			srcX = 0;
		}

		if (srcY < 0) {
			dstY -= srcY;

			srcY = 0;
		}

		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

		int srcX2 = (srcPicture.getDrawable().getWidth() + translation.x);
		int srcY2 = (srcPicture.getDrawable().getHeight() + translation.y);

		// These are offsets from source to destination; srcX + toDestX is dstX.
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
		

		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// Each box is cut to the mapped source area. When the cut is empty, the pixel loops do
			// not run.
			if (dx1 < (srcX + toDestX)) {
				dx1 = (srcX + toDestX);
			}

			if (dy1 < (srcY + toDestY)) {
				dy1 = (srcY + toDestY);
			}

			if (dx2 > (srcX2 + toDestX)) {
				dx2 = (srcX2 + toDestX);
			}

			if (dy2 > (srcY2 + toDestY)) {
				dy2 = (srcY2 + toDestY);
			}

			for (int y = dy1; y < dy2; y++) {
				int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
				int dstix = (y * dstStride) + dx1;
				// After the clamps, the mask row y - dstY and column dx1 - dstX start at zero or
				// more.
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

				for (int x = dx1; x < dx2; x++) {
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					// fa comes out 255 for every mask value. Zero gives MAX_VALUE, 1 to 254 give
					// more than 255 (128 gives 508), and 255 gives exactly 255, so the clamps
					// below fix it at 255.
					int faDivR = ((mv >>> 16) & 0xff);
					int faDivG = ((mv >>> 8) & 0xff);
					int faDivB = (mv & 0xff);

					// 65025 = 255 * 255
					int faR = (faDivR == 0 ? Integer.MAX_VALUE : 65025 / faDivR);
					int faG = (faDivG == 0 ? Integer.MAX_VALUE : 65025 / faDivG);
					int faB = (faDivB == 0 ? Integer.MAX_VALUE : 65025 / faDivB);

					if (faR > 255) {
						faR = 255;
					}
					if (faG > 255) {
						faG = 255;
					}
					if (faB > 255) {
						faB = 255;
					}

					int fbDiv = 255;

					// With fbDiv 255 each fb equals its mask channel times the source alpha and
					// never passes 255, so the next step leaves 255 minus that.
					int fbR = fbDiv * (((sv >>> 24) * ((mv >>> 16) & 0xff) + 127) / 255) / 255;
					int fbG = fbDiv * (((sv >>> 24) * ((mv >>> 8) & 0xff) + 127) / 255) / 255;
					int fbB = fbDiv * (((sv >>> 24) * (mv & 0xff) + 127) / 255) / 255;

					fbR = (fbR > 255 ? 0 : 255 - fbR);
					fbG = (fbG > 255 ? 0 : 255 - fbG);
					fbB = (fbB > 255 ? 0 : 255 - fbB);

					// The source is weighted by its mask channel before fa; the clamp keeps each
					// channel within a byte.
					int dr = ((((((sv >>> 16) & 0xff) * ((mv >>> 16) & 0xff) + 127) / 255) * faR) + (((dv & 0xff) * fbR)) + 127) / 255;

					if (dr > 255) {
						dr = 255;
					}

					int dg = ((((((sv >>> 8) & 0xff) * ((mv >>> 8) & 0xff) + 127) / 255) * faG) + ((((dv >>> 8) & 0xff) * fbG)) + 127) / 255;

					if (dg > 255) {
						dg = 255;
					}

					int db = (((((sv & 0xff) * (mv & 0xff) + 127) / 255) * faB) + (((dv >>> 16) & 0xff) * fbB) + 127) / 255;

					if (db > 255) {
						db = 255;
					}

					// Only colour bytes are packed; the top byte of the word is zero.
					dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

					srcix++;
					dstix++;
					maskix++;
				}
			}

		}
	}

}
