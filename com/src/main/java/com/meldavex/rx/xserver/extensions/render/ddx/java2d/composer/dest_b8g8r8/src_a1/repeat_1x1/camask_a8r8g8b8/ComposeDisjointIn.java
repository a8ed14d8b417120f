/*
 * Sets destination pixels of an int-per-pixel surface to zero inside a clip region. The compose
 * method walks each box of the clip, or of the drawable's whole extents when the clip is null, row
 * by row, and writes 0 to each pixel. It steps a destination index and a mask index together, with
 * the mask's top-left pixel lined up with destination (dstX, dstY).
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointIn implements IComposer {
	private final BufferedImage maskImage;
	
	public ComposeDisjointIn(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, int dstX, int dstY) {
		// Get buffer pointers
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		// The stride is the count of ints per destination row, so pixel (x, y) sits at index
		// y*stride+x.
		final int dstStride = surfaceBuffer.getStorageStride();
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
 		// If no clip use drawable extents
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		for(Box box : dstClipOnSurface) {
			final int dx1 = box.getX1();
			final int dy1 = box.getY1();
			final int dx2 = box.getX2();
			final int dy2 = box.getY2();
			
			int maskix;
			int dstix;
			for(int y=dy1;y<dy2;y++) { // TODO: Maybe enable scanline cliping
				dstix = y*dstStride+dx1;
				// Example: dstX=10, dstY=5, mask width 64, row y=7 starting at x=12 gives mask
				// index 2*64+2=130; each clipped pixel must map inside the mask array or this read
				// throws.
				maskix = (y-dstY)*maskStride+(dx1-dstX);
				for(int x=dx1;x<dx2;x++) {
					int mv = maskRawStorage[maskix];
					
					dstRawStorage[dstix] = 0|0;

					dstix++;
					maskix++;
				}
			}
		}
	}
}
