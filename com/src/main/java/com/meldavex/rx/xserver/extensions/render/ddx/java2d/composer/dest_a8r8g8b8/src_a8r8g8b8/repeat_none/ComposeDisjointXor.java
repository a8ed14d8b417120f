/*
 * Blends each source pixel into the destination in place with alpha-weighted factors, so where one
 * picture's alpha fills the other's gap both survive and where both are opaque the result is
 * transparent black. Pixels are packed ints with alpha in the top byte, then red, green and blue.
 * The destination clip is walked box by box, with each box trimmed to the source's extent, and
 * rows of both buffers are stepped together.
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

public class ComposeDisjointXor implements IComposer {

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

		// A negative source origin moves the destination origin by the same amount, so toDestX
		// stays the same: srcX -3 and dstX 10 become srcX 0 and dstX 13, and the offset is 13
		// either way.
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
	            int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
	            int dstix = y * dstStride + dx1;
				for (int x = dx1; x < dx2; x++) {
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];

					// A zero alpha would divide by zero, so it takes MAX_VALUE and is clamped to
					// full weight 255. For example, source alpha 128 over destination alpha 64
					// gives 255*191/128 = 380, which is also clamped to 255.
					int fa = sv >>> 24 == 0 ? Integer.MAX_VALUE
							: (255 * (255 - (dv >>> 24))) / (sv >>> 24);
					if (fa > 255) fa = 255;
					int fb = dv >>> 24 == 0 ? Integer.MAX_VALUE
							: (255 * (255 - (sv >>> 24))) / (dv >>> 24);
					if (fb > 255) fb = 255;

					// Adding 127 before dividing by 255 rounds to nearest. With both factors 255,
					// the example above gives (128*255 + 64*255 + 127)/255 = 192, and the clamps
					// keep each channel within one byte.
					int da = ((sv >>> 24) * fa + ((dv >>> 24) * fb) + 127) / 255;
					if (da > 255) da = 255;
					int dr = (((sv >>> 16 & 0xff) * fa) + ((dv >>> 16 & 0xff) * fb) + 127) / 255;
					if (dr > 255) dr = 255;
					int dg = (((sv >>> 8 & 0xff) * fa) + ((dv >>> 8 & 0xff) * fb) + 127) / 255;
					if (dg > 255) dg = 255;
					int db = (((sv & 0xff) * fa) + ((dv & 0xff) * fb) + 127) / 255;
					if (db > 255) db = 255;

					dv = (da << 24) | (dr << 16) | (dg << 8) | (db);

					dstRawStorage[dstix] = dv;
					
					srcix++;
					dstix++;
				}
			}
		}
	}
}
