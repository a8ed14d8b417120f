/*
 * Composites a source picture holding alpha, red, green and blue bytes onto a destination surface
 * holding blue, green and red bytes. The compose method reads both drawables' int pixel arrays and
 * moves a negative source origin to zero. It then trims each destination clip box to the area the
 * source covers. Each pixel is written from the source alone, and the old destination value is
 * never read.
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

public class ComposeConjointIn implements IComposer {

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

        // With no clip given, the whole destination drawable is composited.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

		int sw = srcPicture.getDrawable().getWidth();
		int sh = srcPicture.getDrawable().getHeight();


		//
		// Truncate the top and left of the src if it starts outside the drawable co-ords.
		//
		if (srcX < 0) {
			// Example: srcX -3 and dstX 10 become 0 and 13, so the three source columns left of
			// the drawable are skipped.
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

			// These checks trim the box to the destination area the source covers; a box outside
			// it leaves dx1 at or past dx2, so no pixel is drawn.
			if (dx1 < (srcX + toDestX))
				dx1 = srcX+toDestX;

			if (dy1 < (srcY + toDestY))
				dy1 = srcY+toDestY;

			if (dx2 > (srcX2 + toDestX))
				dx2 = srcX2+toDestX;

			if (dy2 > (srcY2 + toDestY))
				dy2 = srcY2+toDestY;

			for (int y = dy1; y < dy2; y++) {

				int srcix = (y - toDestY) * srcStride + (dx1-toDestX);
				int dstix = (y) * dstStride + dx1;

				for (int x = dx1; x < dx2; x++) {

					int sv = srcRawStorage[srcix];

					int faDiv = sv >>> 24;
					// Alpha 128 gives 65025 / 128 = 508, which is clamped to 255; alpha 0 skips
					// the division and also clamps to 255.
					int fa = faDiv == 0 ? Integer.MAX_VALUE : 255*255 / faDiv;
					if (fa > 255) fa = 255;

					int dr = (fa * (sv >>> 16 & 0xff) + 127)/255;
					int dg = (fa * (sv >>> 8 & 0xff) + 127)/255;
					int db = (fa * (sv & 0xff) + 127)/255;

					// Red goes into the low byte and blue into bits 16 to 23, and the top byte
					// stays zero.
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
