package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 *  SRC composer.
 *  
 *  Since clips and destination region are already applied once we get here,
 *  we do not need to perform any other action besides just set the color of the destination pixels.
 *   
 *   Note this done as a loop and not Arrays.fill since we might not be copying to a contiguous region.
 */

public class ComposeSrc implements IComposer {
	/**
	 * Fills the clip with the first source pixel exactly as stored, top byte included. None of the
	 * four offsets is read.
	 */
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer sbPixels = surfaceOwner.getBuffer();
		final int[] pixels = (int[])sbPixels.getRawStorage();
		final int stride = sbPixels.getStorageStride();

		ISurfaceBuffer sbSrcPixels = srcOwner.getBuffer();
		int[] srcPixels = (int[])sbSrcPixels.getRawStorage();
		// Every destination pixel gets this one value, whatever the source buffer holds past index
		// 0.
		final int sv = srcPixels[0];
		
		// A null clip stands for the whole destination drawable.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		for(Box b : dstClipOnSurface) {
			int x1 = b.getX1();
			int y1 = b.getY1();
			int x2 = b.getX2();
			int y2 = b.getY2();
			
			for(int y = y1; y < y2; y++) {
				// The stride counts ints per row. With stride 1024, y=4 and x1=8, the row starts
				// at index 4104.
				int ix = (y*stride) + x1;
				for(int x = x1; x < x2; x++,ix++) {
					pixels[ix] = sv;
				}
			}
		}
	}
	
}
