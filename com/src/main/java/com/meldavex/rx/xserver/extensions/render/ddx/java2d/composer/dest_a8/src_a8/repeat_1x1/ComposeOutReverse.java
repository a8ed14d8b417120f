/*
 * Applies out-reverse compositing to an 8-bit alpha destination using one source alpha, read from
 * index 0 of the source buffer and reused for every pixel. compose visits each clip box row by row
 * and scales each destination byte in place by the inverse of that alpha.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeOutReverse implements IComposer {
	@Override
	public void compose(
			Picture srcPicture,
			Picture dstPicture,
			Region dstClipOnSurface,
			int srcX,
			int srcY,
			int dstX,
			int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		byte[] srcRawStorage = (byte[])srcBuffer.getRawStorage();
		
		byte sv = srcRawStorage[0];
		
		if (dstClipOnSurface == null) {
			// A null clip stands for the whole destination drawable, so a region over its extents
			// is built.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			for (int y = dy1; y < dy2; y++) {
				// Index of the box's first pixel in this row; stride counts array elements per
				// row.
				int dstix = y * dstStride + dx1;
				for (int x = dx1; x < dx2; x++, dstix++) {
					byte dv = dstRawStorage[dstix];
					//Fa = 0, Fb = 1 - Aa
					int fb = 0xFF - (sv&0x000000FF);
					// Adding 127 before dividing rounds to nearest: sv=128, dv=200 gives
					// (200*127+127)/255 = 100, and sv=255 clears the pixel to 0.
					int da = (((dv&0x000000FF) * fb + 127)/255);
					dstRawStorage[dstix] = (byte)da;
				}
			}
		}
	}
}
