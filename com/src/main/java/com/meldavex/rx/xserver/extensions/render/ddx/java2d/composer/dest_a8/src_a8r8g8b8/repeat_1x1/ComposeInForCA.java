/*
 * Scales every byte of an 8-bit alpha surface by the alpha of a solid source, for the
 * component-alpha in case. The source alpha is the top byte of the source buffer's first int. The
 * clip boxes, or the drawable extents when the clip is null, are walked as half-open ranges
 * [x1,x2) by [y1,y2), and each byte is read and overwritten in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 SRC * DST.alpha is the surface.
 */
public class ComposeInForCA implements IComposer {

	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();

		int srcPixel = srcRawStorage[0]; // It's 1x1 repeat.
		
		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(
					dstPicture.getDrawable().getDrawableExtents());
		
		for (Box box: dstClipOnSurface) {
			int x1 = box.getX1();
			int y1 = box.getY1();
			int x2 = box.getX2();
			int y2 = box.getY2();

			for (int y = y1; y < y2; y++) {
				int idx = (y * dstStride) + x1;
				for (int x = x1; x < x2; x++, idx++) {
					
					int Fa = (srcPixel >>> 24);
					// Masking undoes the sign extension of the byte read.
					int Fb = dstRawStorage[idx] & 0xFF;
					
					// The product over 255 is rounded, and sa=255 leaves the byte unchanged; for
					// example, da=77 gives 19762/255=77.
					int alpha = (   Fa * Fb + 127 ) / 255;
										
					dstRawStorage[idx] = (byte) alpha;
				}
			}
		}

	}

}
