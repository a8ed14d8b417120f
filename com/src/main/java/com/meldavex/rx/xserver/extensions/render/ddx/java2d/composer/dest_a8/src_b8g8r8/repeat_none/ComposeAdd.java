/*
 * Runs the Add operator on a one-byte-per-pixel alpha destination, taking every source pixel as
 * fully opaque, so source pixels are never read. compose defaults a null clip to the drawable
 * extents, shifts negative source origins onto the destination, then walks each clip box cut to
 * the source footprint. Each covered byte is set to its old value plus 255, clamped to 255.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeAdd implements IComposer {
	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// The destination storage must be a byte array, else this cast throws ClassCastException.
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		if(dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(
					dstPicture.getDrawable().getDrawableExtents());
		
		// align src and dst
		if (srcX < 0) {
			// For srcX -3 and dstX 10 the copy starts at destination column 13 from source column
			// 0.
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}
		
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth()
				+ translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight()
				+ translation.y;
		
		// precalc
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
		
		
		for (Box box : dstClipOnSurface) {

			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			if (dx1 < srcX + toDestX)
				dx1 = srcX + toDestX;
			if (dy1 < srcY + toDestY)
				dy1 = srcY + toDestY;

			if (dx2 > srcX2 + toDestX)
				dx2 = srcX2 + toDestX;
			if (dy2 > srcY2 + toDestY)
				dy2 = srcY2 + toDestY;

			for (int y = dy1; y < dy2; y++) {
		
				int dstix = y*dstStride + dx1;
				
				for (int x = dx1; x < dx2; x++, dstix++) {
					
					byte dv = dstRawStorage[dstix];
					int fa = 255;
					
					int da = fa + (dv & 0xff);
					// The sum is at least 255, so every covered byte ends at 255; an old value of
					// 100 gives 355, which is clamped.
					if (da > 255)
						da = 255;
					
					dstRawStorage[dstix] = (byte) da;					

				}
			}
		}
	}
}
