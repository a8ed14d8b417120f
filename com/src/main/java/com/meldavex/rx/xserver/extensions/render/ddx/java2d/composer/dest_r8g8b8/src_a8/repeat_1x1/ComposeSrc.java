/*
 * Clears to zero every 32-bit destination word inside the clip region, or inside the drawable's
 * extents when the clip is null. Neither the source picture nor any offset argument is read, so
 * the result is the same whatever the source holds.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeSrc implements IComposer {

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int dstStride = surfaceBuffer.getStorageStride();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			for (int y = dy1; y < dy2; y++) {
				// The row index is y times the buffer stride plus the box's left edge, because
				// boxes are surface coordinates; it then steps one word per pixel.
				int dstix = y * dstStride + dx1;
				for (int x = dx1; x < dx2; x++) {
					dstRawStorage[dstix] = 0;
					dstix++;
				}
			}
		}
	}

}
