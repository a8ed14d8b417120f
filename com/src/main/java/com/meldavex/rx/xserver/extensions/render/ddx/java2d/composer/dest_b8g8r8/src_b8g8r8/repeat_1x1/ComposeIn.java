/*
 * Copies the colour of the first source pixel into each pixel of the destination clip. compose
 * obtains both buffers' int storage and builds a clip from the destination drawable's extents when
 * none is given. It then walks each clip box row by row. No factor is applied: the source channels
 * are split out and repacked unchanged, and the destination is only written, never read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;
import java.util.Iterator;

/**
 * In composition of two source pixels
 */
public class ComposeIn implements IComposer {
	/**
	 * compose the srcP and dstP into the dstP using the clip area
	 * @see com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer#compose(Picture, Picture, Region, int, int, int, int)
	 */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		
		// organize
		IDDXDrawable dstSurfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		
		IDDXDrawable srcSurfaceOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer dstSurfaceBuffer = dstSurfaceOwner.getBuffer();
		
		int[] dstRawStorage = (int[]) dstSurfaceBuffer.getRawStorage();
		int dstStride = dstSurfaceBuffer.getStorageStride();
		
		
		ISurfaceBuffer srcSurfaceBuffer = srcSurfaceOwner.getBuffer();
		
		int[] srcRawStorage = (int[]) srcSurfaceBuffer.getRawStorage();
		
		// Index 0 holds the one source pixel, which is reused for every destination pixel.
		int sv = srcRawStorage[0];
		// A null clip covers the whole drawable.
		if (dstClipOnSurface == null) {
			Box _extents = dstPicture.getDrawable().getDrawableExtents();
			dstClipOnSurface = RegionFactory.getInstance().createRegion(_extents);
		}
		
		Iterator<Box> iterator = dstClipOnSurface.iterator();
		while (iterator.hasNext()) {
			Box rect = iterator.next();
			
			int x1 = rect.getX1();
			int y1 = rect.getY1();
			int x2 = rect.getX2();
			int y2 = rect.getY2();
			for (int y = y1; y < y2; ++y) {
				int dstix = (y * dstStride + x1);
				for (int x = x1; x < x2; ++x) {
					
					// apply component alpha
					int dr = ((sv) & 0xFF); // red
					int dg = ((sv >>> 8) & 0xFF); // green
					int db = ((sv >>> 16) & 0xFF); // blue
					
					// recombine
					int r = (db << 16) | (dg << 8) | dr;
					dstRawStorage[dstix] = r;
					++dstix;
				}
			}
		}
		
	}

}
