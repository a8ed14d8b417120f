/*
 * Clears every pixel inside each box of the destination clip to 0 in the packed int storage,
 * without reading the source picture. When no clip is given, a region built from the drawable's
 * extents is used, so the whole drawable is cleared.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * DST_B8G8R8 - IN - SRC_A8 - (No Mask) - REPEAT_1_1 - PictOpSrc .
 */
public class ComposeSrc implements IComposer {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		if (dstClipOnSurface == null){
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		for (Box box : dstClipOnSurface){
			final int dx1 = box.getX1();
			final int dy1 = box.getY1();

			final int dx2 = box.getX2();
			final int dy2 = box.getY2();
			for (int y = dy1; y < dy2; y++){
				// Each row starts at y times the storage stride plus the box's left edge, and the
				// inner loop advances one int per pixel up to but not including x2.
				int dstix = (y * dstStride) + dx1;
				for (int x = dx1; x < dx2; x++){
					dstRawStorage[dstix] =  0;
					dstix++;
				}
			}			
		}	
	}
}
