/*
 * Applies the IN operator for an 8-bit alpha source onto a 32-bit ARGB destination, changing the
 * destination int array in place. The clip region defaults to the destination drawable's extents,
 * negative source origins move the destination origin, and each clip box is cut to the source
 * rectangle before its rows are walked. The source and destination indices advance together one
 * element per pixel. Each covered pixel ends up with only an alpha byte.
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

public class ComposeInForCA implements IComposer {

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
		
		// toDestX maps a source column to its destination column. With srcX=2 and dstX=10, toDestX
		// is 8, so source column 2 lands on destination column 10.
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
			// Cutting the box to the source edges keeps srcix within the source rows. A box wholly
			// outside the source ends with dx1 >= dx2 or dy1 >= dy2, and the loops then do
			// nothing.
			if (dx2 > srcX2 + toDestX) {
				dx2 = srcX2 + toDestX;
			}
			if (dy2 > srcY2 + toDestY) {
				dy2 = srcY2 + toDestY;
			}

			for (int y = dy1; y < dy2; ++y) {
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				for(int x = dx1; x < dx2; ++x, ++srcix, ++dstix) {
					byte sv = srcRawStorage[srcix]; /*A*/
					int dv = dstRawStorage[dstix];  /*ARGB*/
					
					// sv & 0xFF undoes Java's signed byte and >>> 24 keeps alpha unsigned, so both
					// factors lie in 0..255. A source of 255 leaves the destination alpha as it
					// was.
					int da = (((sv & 0xFF) * (dv >>> 24)) + 0x7F) / 255;
					dstRawStorage[dstix] = da << 24;//alpha, rgb in format ARGB
				}
			}
		}//~for (Box box : dstClipOnSurface)
	}
}
