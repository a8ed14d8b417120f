/*
 * Scales each destination pixel by the inverse of the matching source pixel's alpha, for a source
 * holding alpha, red, green and blue bytes and a destination holding blue, green and red bytes.
 * The compose method aligns the pictures, trims each destination clip box to the source's covered
 * area and rewrites destination pixels in place. It reads only the alpha byte of the source.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeConjointOutReverse implements IComposer {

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

        // A null clip is replaced by a region covering the whole destination drawable.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

		int sw = srcPicture.getDrawable().getWidth();
		int sh = srcPicture.getDrawable().getHeight();


		//
		// Truncate the top and left of the src if it starts outside the drawable co-ords.
		//
		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = sw + translation.x;
		int srcY2 = sh + translation.y;
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

		for (Box box : dstClipOnSurface) {

			// Get extents of the clipped region:
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			if (dx1 < (srcX + toDestX))
				dx1 = srcX+toDestX;

			if (dy1 < (srcY + toDestY))
				dy1 = srcY+toDestY;

			if (dx2 > (srcX2 + toDestX))
				dx2 = srcX2+toDestX;

			if (dy2 > (srcY2 + toDestY))
				dy2 = srcY2+toDestY;

			for (int y = dy1; y < dy2; y++) {

				// The source column is the destination column minus toDestX, so source and
				// destination advance together.
				int srcix = (y - toDestY) * srcStride + (dx1-toDestX);
				int dstix = (y) * dstStride + dx1;

				for (int x = dx1; x < dx2; x++) {

					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];

					int faDiv = 255;
					// fa starts as the source alpha and is then turned into 255 minus it.
					int fa = ( 255 * (sv >>> 24))/255;
					fa = fa > 255 ? 0 : (255 - fa);

					// Example: alpha 64 gives fa 191, and destination red 200 becomes (38200 +
					// 127) / 255 = 150, while alpha 0 leaves the channel as it was.
					int dr = (fa * (dv & 0xff) + 127)/255;
					int dg = (fa * ((dv >>> 8) & 0xff) + 127)/255;
					int db = (fa * ((dv >>> 16) & 0xff) + 127)/255;

					// Red returns to the low byte and blue to bits 16 to 23, and the top byte is
					// written as zero.
					dstRawStorage[dstix] = (db << 16 ) |
										   (dg << 8 )  |
										    dr;

					srcix++;
					dstix++;
				}
			}
		}

	}
}
