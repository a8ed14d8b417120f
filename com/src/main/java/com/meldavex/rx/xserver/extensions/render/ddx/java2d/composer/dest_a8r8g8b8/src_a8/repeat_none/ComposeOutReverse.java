/*
 * Applies the reverse OUT operator, scaling all four channels of a 32-bit ARGB destination by the
 * complement of an 8-bit source alpha, in place. The clip region defaults to the destination
 * drawable's extents, and a negative source origin shifts the destination origin. Each clip box is
 * narrowed to the source rectangle in destination coordinates. The walk then keeps a source byte
 * index and a destination int index in step across each row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeOutReverse implements IComposer {

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		
		byte[] srcRawStorage = (byte[])srcBuffer.getRawStorage();
		
		int srcStride = srcBuffer.getStorageStride();
		
		if (null == dstClipOnSurface) {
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
		
		//translation between surface and source
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		
		int toDestX = dstX - srcX;//translate source coordinates to destination coordinats
		int toDestY = dstY - srcY;//translate source coordinates to destination coordinats

		
		for (Box box : dstClipOnSurface) {
			//box on surface

			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
			//clip box to source bounds
			if (dx1 < srcX + toDestX) {
				dx1 = srcX + toDestX;
			}
			if (dy1 < srcY + toDestY) {
				dy1 = srcY + toDestY;
			}
			if (dx2 > srcX2 + toDestX) {
				dx2 = srcX2 + toDestX;
			}
			if (dy2 > srcY2 + toDestY) {
				dy2 = srcY2 + toDestY;
			}

			for (int y = dy1; y < dy2; ++y) {
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				// dstix indexes the destination int array directly from surface coordinates, so
				// box coordinates must already be surface-relative for this to hit the right
				// pixel.
				int dstix = y * dstStride + dx1;
				for(int x = dx1; x < dx2; ++x, ++srcix, ++dstix) {
					byte sv = srcRawStorage[srcix]; /*A*/
					int dv = dstRawStorage[dstix];  /*ARGB pixel*/
					
					// fb is the complement of the source alpha. Source 255 clears the pixel to all
					// zero, source 0 leaves it unchanged, and source 55 gives fb 200.
					int fb = 255 - (sv & 0xFF);
					
					// With destination alpha 255 and fb 200, the result is (51000+127)/255 = 200.
					// The +0x7F rounds to the nearest value instead of truncating.
					int da = (((dv >>> 24) * fb) + 0x7F) / 255;
					int dr = ((((dv >>> 16) & 0xFF) * fb) + 0x7F) / 255;
					int dg = ((((dv >>> 8) & 0xFF) * fb) + 0x7F) / 255;
					int db = (((dv & 0xFF) * fb) + 0x7F) / 255;
					
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
				}
			}
		}//~for (Box box : dstClipOnSurface)
	}
}
