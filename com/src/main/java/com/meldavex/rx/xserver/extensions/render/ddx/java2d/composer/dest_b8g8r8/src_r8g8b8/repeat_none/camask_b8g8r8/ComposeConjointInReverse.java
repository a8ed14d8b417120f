/*
 * Scales each destination pixel in the clipped area in place, channel by channel, by the matching
 * component-alpha mask byte. The source picture's pixels are never read; its size and surface
 * translation only bound the clip boxes. A negative source offset still moves the destination
 * origin, and the mask indexing follows that origin.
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

public class ComposeConjointInReverse implements IComposer {
	private final BufferedImage maskImage;

	public ComposeConjointInReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
	                    int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		// The mask must be int-backed, and its stride is the image width. Its low byte pairs with
		// the destination's low byte.
		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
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
		// These offsets only place the source rectangle used to trim the boxes; no source index is
		// kept.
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
				int dstix = y * dstStride + dx1;
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++) {
					// destination scaled per channel by the mask
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					int fbDiv = 255;
					// fbDiv is 255, so each factor equals its mask byte and the clamps below never
					// change it.
					int fbR = (0xff * (mv & 0xff) / fbDiv);
					int fbG = (0xff * ((mv >>> 8) & 0xff) / fbDiv);
					int fbB = (0xff * ((mv >>> 16) & 0xff) / fbDiv);

					if (fbR > 0xff) fbR = 0xff;
					if (fbG > 0xff) fbG = 0xff;
					if (fbB > 0xff) fbB = 0xff;

					// This is a rounded divide: destination 200 under mask 128 gives (25600 + 127)
					// / 255 = 100, mask 255 keeps 200 and mask 0 gives 0. The top byte is written
					// as 0.
					int dr = (((dv & 0xff) * fbR) + 0x7f) / 0xff;
					int dg = ((((dv >>> 8) & 0xff) * fbG) + 0x7f) / 0xff;
					int db = ((((dv >>> 16) & 0xff) * fbB) + 0x7f) / 0xff;

					// store
					dstRawStorage[dstix] = (db << 16) | (dg << 8) | (dr);
					dstix++;
					maskix++;
				}
			}
		}


	}
}
