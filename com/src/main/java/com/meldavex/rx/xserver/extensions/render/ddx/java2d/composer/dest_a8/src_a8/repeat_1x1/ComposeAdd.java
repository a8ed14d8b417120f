package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * Adds the single source alpha byte to every destination A8 pixel inside the clip, saturating at
 * 255.
 */
public class ComposeAdd implements IComposer {

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		// operator Add
		// Source and destination pixels are simply summed, resulting in a brighter image
		// Target = Src + Dest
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
		
		// A null clip means the whole drawable extent is composed.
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
				
				// One byte per pixel, so rows start stride bytes apart; with stride 64, y 3 and
				// dx1 5 the index is 197. Boxes are half-open, so x2 and y2 are not written.
				int dstix = (y * dstStride) + dx1;

				for (int x = dx1; x < dx2; x++) {
				
					// Original destination pixel value
				
					byte dv = dstRawStorage[dstix];
					
					// Calculate the new alpha pixel value
					int da = (sv & 0x000000FF) + (dv & 0x000000FF);
					
					// Saturate the result
					if (da > 255) {
						// The masks read the bytes as 0 to 255 rather than signed. Without this
						// clamp the byte cast would wrap: 200 + 100 = 300 would store 44 instead
						// of 255.
						da = 255;
					}
					
					dstRawStorage[dstix] = (byte)(da);
					
					// Move to the next pixel
				
					dstix++;
					
				}
				
			}
		}
	}
	
}
