/*
 * Multiplies each byte of an 8-bit alpha surface by the alpha of a solid source. The source alpha
 * is the top byte of the first int in the source buffer. When no clip is passed, a region covering
 * the drawable extents is built, and every box is then scanned row by row with index y*stride+x,
 * so the stride counts bytes.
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
 The result of SRC by DST multiplication is used as surface.
 */
public class ComposeIn implements IComposer {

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

			int after_src_mask= -1;
			
			for (int y = y1; y < y2; y++) {
				int idx = (y * dstStride) + x1;
				for (int x = x1; x < x2; x++, idx++) {
					dst = dstRawStorage[idx];
					
					// The stored byte is sign-extended on read, and masking returns it to 0..255.
					int dst_a = (dst & 0xFF);
					// Adding 127 rounds the division by 255; for example, sa=128, da=200 gives
					// 25727/255=100.
					after_src_mask = (  ( (srcPixel >>> 24) * dst_a + 127 ) ) / 255 ;
				
					dstRawStorage[idx] = (byte)after_src_mask;
					
				}
			}
		}
	}
}
