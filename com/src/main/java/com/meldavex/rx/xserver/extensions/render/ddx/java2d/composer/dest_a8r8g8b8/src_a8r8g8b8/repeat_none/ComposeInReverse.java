/*
 * Scales each destination pixel within the clip by the source pixel's alpha, keeping the
 * destination's colors and ignoring the source's. Pixels are packed ints with alpha in the top
 * byte, then red, green and blue. The clip defaults to the destination's full extents, and each
 * box is trimmed to where the source lands.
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

public class ComposeInReverse implements IComposer {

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

		// Negative source coordinates are moved onto the destination origin, so source coordinates
		// start at zero while the offset between the two pictures stays the same.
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

			if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
			if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
			if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
			if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;
			
			for (int y = dy1; y < dy2; y++) {
	            // The source index is recomputed at each row start from the stride, because
	            // clipped rows need not span the full buffer width.
	            int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
	            int dstix = y * dstStride + dx1;
				for (int x = dx1; x < dx2; x++) {
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					// For example, destination red 200 under source alpha 64 becomes (12800 +
					// 127)/255 = 50. A source alpha of 0 turns the pixel transparent black, and
					// 255 leaves it unchanged.
					int fb = sv >>> 24;
					int da = (((dv >>> 24) * fb) + 127) / 255;
					int dr = ((((dv >>> 16 & 0xff) * fb)) + 127) / 255;
					int dg = ((((dv >>> 8 & 0xff) * fb)) + 127) / 255;
					int db = (((dv & 0xff) * fb) + 127) / 255;

					dv = (da << 24) | (dr << 16) | (dg << 8) | (db);

					dstRawStorage[dstix] = dv;
					
					srcix++;
					dstix++;
				}
			}
		}
	}
}
