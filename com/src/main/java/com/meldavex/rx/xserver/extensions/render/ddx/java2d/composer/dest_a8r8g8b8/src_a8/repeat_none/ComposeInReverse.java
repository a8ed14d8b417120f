/*
 * Applies the reverse IN operator, scaling every channel of a 32-bit ARGB destination by an 8-bit
 * source alpha, in place in the destination int array. A null clip becomes the destination
 * drawable's extents. A negative source origin moves the destination origin instead. Each clip box
 * is narrowed to the area the source covers, and the rows inside it are processed pixel by pixel.
 * Destination pixels outside the source or the clip are left untouched.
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

public class ComposeInReverse implements IComposer {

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
				// srcix maps the destination row back into the source by subtracting toDestY and
				// toDestX. The source stride counts byte elements and the destination stride
				// counts ints, one per pixel.
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				for(int x = dx1; x < dx2; ++x, ++srcix, ++dstix) {
					byte sv = srcRawStorage[srcix]; /*A*/
					int dv = dstRawStorage[dstix];  /*ARGB*/
					
					// fb is the source alpha as an unsigned 0..255 value and is shared by all four
					// channels.
					int fb = (sv & 0xFF);
					
					int da = (((dv >>> 24) * fb) + 0x7F) / 255;
					// A channel of 200 with source alpha 100 becomes (20000+127)/255 = 78. Source
					// 0 clears the pixel and source 255 keeps it.
					int dr = ((((dv >>> 16) & 0xFF) * fb) + 0x7F) / 255;
					int dg = ((((dv >>> 8) & 0xFF) * fb) + 0x7F) / 255;
					int db = (((dv & 0xFF) * fb) + 0x7F) / 255;
					
					// All four scaled channels are packed back, so the colour survives, darkened
					// in proportion to the alpha.
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
				}
			}
		}//~for (Box box : dstClipOnSurface)
	}
}
