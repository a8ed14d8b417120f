/*
 * Adds each source pixel's colour, scaled by a factor derived from its alpha, to the unchanged
 * destination colour. The source holds alpha, red, green and blue bytes and the destination holds
 * blue, green and red bytes. The compose method trims each destination clip box to the source's
 * covered area and rewrites destination pixels in place.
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

public class ComposeConjointOverReverse implements IComposer {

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

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

		int sw = srcPicture.getDrawable().getWidth();
		int sh = srcPicture.getDrawable().getHeight();


		//
		// Truncate the top and left of the src if it starts outside the drawable co-ords.
		//
		if (srcX < 0) {
			// Clamping the source origin to zero and moving the destination by the same amount
			// keeps both pictures aligned.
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

			// Each box is trimmed to the source's covered area, and a box left empty draws
			// nothing.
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
					int dv = dstRawStorage[dstix];

					int faDiv = sv >>> 24;
					// Alpha 0 takes Integer.MAX_VALUE instead of dividing by zero, and the next
					// line maps any factor above 255 to 0.
					int fa = faDiv == 0 ? Integer.MAX_VALUE : 255*255 / faDiv;
					// Example: alpha 255 gives 65025 / 255 = 255, so fa = 255 - 255 = 0.
					fa = fa > 255 ? 0 : (255 - fa);

					// With fa 0 the destination channel comes back unchanged: red 200 gives (51000
					// + 127) / 255 = 200.
					int dr = ((sv >>> 16 & 0xff) * fa + 255 * (dv & 0xff) + 127)/255;
					// Clamping keeps each channel within a byte before it is packed back in blue,
					// green, red order.
					if (dr > 255) dr = 255;

					int dg = ((sv >>> 8 & 0xff) * fa + 255 * ((dv >>> 8) & 0xff) + 127)/255;
					if (dg > 255) dg = 255;

					int db = ((sv & 0xff) * fa + 255 * ((dv >>> 16) & 0xff) + 127)/255;
					if (db > 255) db = 255;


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
