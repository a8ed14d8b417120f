/*
 * Replaces each byte of an 8-bit alpha surface with the source alpha masked by the inverse of the
 * old destination alpha, for a solid source. The source alpha is the top byte of the source's
 * first int. The clip boxes, or the drawable extents when no clip is given, are scanned row by
 * row, with the byte index advancing with x.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeOut implements IComposer {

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
			
			int dst = -1;
			int foreign_DA_value = -1;
			
			for (int y = y1; y < y2; y++) {
				int idx = (y * dstStride) + x1;
				for (int x = x1; x < x2; x++, idx++) {
					dst = dstRawStorage[idx];
					
					// This is the inverse destination alpha, 255-da, taken after undoing the sign
					// extension of the byte.
					foreign_DA_value = 255 - (dst & 0xFF);
					
					// Example: sa=200, da=55 gives (40000+127)/255=157, and an opaque destination
					// yields 0.
					int after_foreign_alpha = ( ( (srcPixel >>> 24) * foreign_DA_value + 127 ) ) / 255;
							
					dstRawStorage[idx] = (byte)after_foreign_alpha;
				}
			}
		}
		
	}
}
