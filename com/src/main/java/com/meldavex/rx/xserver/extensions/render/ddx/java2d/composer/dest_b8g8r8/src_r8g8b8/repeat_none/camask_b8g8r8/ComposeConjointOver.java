/*
 * compose fetches the raw int arrays of both drawables and the mask, shifts a negative source
 * offset onto the destination origin, and trims each clip box to the source rectangle mapped onto
 * the destination. It then walks every row with one running index per array. At each position it
 * reads source, destination and mask and writes the blend back in place of the destination pixel.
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

/**
 * Adds the source weighted by the mask to the destination weighted by the inverted mask. The result
 * is written as b8g8r8, with the source's r8g8b8 channels swapped into place.
 */
public class ComposeConjointOver implements IComposer {
	/**
	 * The mask is held for every call, and its rows are addressed from the destination origin.
	 */
	private final BufferedImage maskImage;

	public ComposeConjointOver(BufferedImage maskImage) {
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

		// The cast needs an int-backed mask. Its stride is the image width, so rows are taken as
		// unpadded.
		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		// Without a clip, the destination drawable's full extents are used, still trimmed to the
		// source below.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		// srcX -4 with dstX 6 becomes srcX 0, dstX 10, so no source column left of 0 is read.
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

			// Each box is trimmed to the source rectangle placed at the destination, whose left
			// and top equal dstX, dstY. A box outside it leaves an empty span.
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
				// The source index maps back through toDestX, toDestY, while the mask counts from
				// dstX, dstY.
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++) {
					// source plus destination scaled per channel by the inverted mask
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];

					int mv = maskRawStorage[maskix];

					int fbDiv = 255;
					// fbDiv is 255, so each factor equals its mask byte and is never above 255.
					// The step below therefore always gives 255 minus the byte.
					int fbR = (0xff * (mv & 0xff) / fbDiv);
					int fbG = (0xff * ((mv >>> 8) & 0xff) / fbDiv);
					int fbB = (0xff * ((mv >>> 16) & 0xff) / fbDiv);

					fbR = (fbR > 0xff) ? (0) : (0xff - fbR);
					fbG = (fbG > 0xff) ? (0) : (0xff - fbG);
					fbB = (fbB > 0xff) ? (0) : (0xff - fbB);

					// The source is weighted by the mask byte, so the sum stays within 255 and the
					// clamp only guards it. Example: source red 100, destination red 200, mask
					// 128 gives (12800 + 25400 + 127) / 255 = 150. With mask 0 and both channels
					// at 200, it gives 51127 / 255 = 200.
					int dr = (((((mv & 0xff) * ((sv >>> 16) & 0xff)) + ((dv & 0xff) * fbR)) + 0x7f) / 0xff);
					if (dr > 0xff) dr = 0xff;
					int dg = ((((((mv >>> 8) & 0xff) * ((sv >>> 8) & 0xff)) + (((dv >>> 8) & 0xff) * fbG)) + 0x7f) / 0xff);
					if (dg > 0xff) dg = 0xff;
					int db = ((((((mv >>> 16) & 0xff) * (sv & 0xff)) + (((dv >>> 16) & 0xff) * fbB)) + 0x7f) / 0xff);
					if (db > 0xff) db = 0xff;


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
