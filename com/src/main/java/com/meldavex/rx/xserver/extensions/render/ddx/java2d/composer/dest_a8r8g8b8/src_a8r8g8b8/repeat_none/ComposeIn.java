/*
 * Replaces each destination pixel within the clip by the source pixel scaled by the destination's
 * alpha, so the destination's own color is discarded and only its coverage remains. Pixels are
 * packed ints with alpha in the top byte, then red, green and blue; both buffers' raw storage must
 * be int arrays or the casts throw.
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

public class ComposeIn implements IComposer {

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
		
		// With no clip, the whole destination drawable is composed.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents());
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
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
		
		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// Each box is trimmed to the source's placement in the destination; a box wholly
			// outside it leaves dx1 at or past dx2, so its loops never run.
			if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
			if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
			if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
			if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;
			
			for (int y = dy1; y < dy2; y++) {
	            // Row y of the destination maps to source row y - toDestY, and both indices then
	            // advance one pixel per step.
	            int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
	            int dstix = y * dstStride + dx1;
				for (int x = dx1; x < dx2; x++) {
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					// For example, source alpha 200 over destination alpha 128 gives (25600 +
					// 127)/255 = 100. An opaque destination (255) keeps the source exactly, and a
					// transparent one zeroes it.
					int fa = dv >>> 24;
					int da = (((sv >>> 24) * fa) + 127) / 255;
					int dr = ((((sv >>> 16 & 0xff) * fa)) + 127) / 255;
					int dg = ((((sv >>> 8 & 0xff) * fa)) + 127) / 255;
					int db = (((sv & 0xff) * fa) + 127) / 255;

					dv = (da << 24) | (dr << 16) | (dg << 8) | (db);

					dstRawStorage[dstix] = dv;
					
					srcix++;
					dstix++;
				}
			}
		}
	}
}
