/*
 * Multiplies each source channel by the matching destination channel, alpha included, and stores
 * the product in the destination within the clip. This gives per-channel masking rather than
 * alpha-only masking. Pixels are packed ints with alpha in the top byte, then red, green and blue.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeInForCA implements IComposer {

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
		
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents());
		}

		// Clamping the source origin to zero shifts the destination origin by the same amount.
		// This keeps toDestX and toDestY unchanged and only skips the leading source columns or
		// rows.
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

			// The clip box is narrowed to where the source lands; srcX2 and srcY2 are the source's
			// far edges, its width and height plus the surface translation.
			if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
			if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
			if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
			if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;
			
			for (int y = dy1; y < dy2; y++) {
	            int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
	            int dstix = y * dstStride + dx1;
				for (int x = dx1; x < dx2; x++) {
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					// Each product is rounded to nearest by adding 127 before dividing by 255. For
					// example, red 255 times red 128 gives (32640 + 127)/255 = 128, and no channel
					// can exceed 255.
					int da = (((sv >>> 24) * (dv >>> 24)) + 127) / 255;
					int dr = ((((sv >>> 16 & 0xff) * (dv >>> 16 & 0xff))) + 127) / 255;
					int dg = ((((sv >>> 8 & 0xff) * (dv >>> 8 & 0xff))) + 127) / 255;
					int db = (((sv & 0xff) * (dv & 0xff)) + 127) / 255;

					dv = (da << 24) | (dr << 16) | (dg << 8) | (db);

					dstRawStorage[dstix] = dv;
					
					srcix++;
					dstix++;
				}
			}
		}
	}
}
