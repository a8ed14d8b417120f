package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * Writes the single source alpha byte into every destination A8 pixel inside the clip; the old
 * destination value is never read.
 */
public class ComposeAlphaCopy implements IComposer {

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		// this is like over, but with src alpha == 1
		// Target = Src 
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		
		byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		// Repeat mode is 1x1, which means the src will be superimposed as a square block of one color
		
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		
		byte[] srcRawStorage = (byte[])srcBuffer.getRawStorage();
		// Since this is the 1x1 repeat image, the surface contains only 1 pixel, so just retrieve it
		// 1 byte per pixel
		
		// A
		byte sv = srcRawStorage[0];
		
		// With no clip, the whole drawable extent is filled.
		if (dstClipOnSurface == null) {
			// Create a default region which represents the area of the surface to work on
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// Perform the compose within each box in the destination clip
		
		for (Box box : dstClipOnSurface) {
			
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			for (int y = dy1; y < dy2; y++) {
				
				// One byte per pixel: the row start is y times the stride plus dx1, for example 2
				// * 32 + 4 = 68. x2 and y2 are exclusive.
				int dstix = (y * dstStride) + dx1;

				for (int x = dx1; x < dx2; x++) {
				
					// Calculate the new alpha pixel value
					int da = (sv & 0x000000FF);
					
					dstRawStorage[dstix] = (byte)(da);
					
					// Move to the next pixel
				
					dstix++;
					
				}
				
			}
		}
	}
	
}
