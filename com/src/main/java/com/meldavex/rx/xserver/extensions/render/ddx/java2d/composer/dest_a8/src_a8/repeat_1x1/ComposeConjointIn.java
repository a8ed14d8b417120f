package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * Conjoint in on A8: the source alpha is scaled by min(255, 255 * dv / sv).
 */
public class ComposeConjointIn implements IComposer {

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		// operator CONJOINT_IN
		// Out= Src IN Dst
		// If both Src and Dst pixels have coverage, the Src covers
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
				
				int dstix = (y * dstStride) + dx1;

				for (int x = dx1; x < dx2; x++) {
				
					// Original destination pixel value
				
					byte dv = dstRawStorage[dstix];
					
					// Calculate the new alpha pixel value
					
					int faDiv = (sv & 0x000000FF);
					
					// A zero sv gives Integer.MAX_VALUE, so the clamp makes fa 255 without
					// dividing by zero.
					int fa = faDiv == 0 ? Integer.MAX_VALUE : 255 * (dv & 0x000000FF) / faDiv;
					
					// The clamp must come before the multiply below, since sv times
					// Integer.MAX_VALUE would overflow int.
					if (fa > 255) {
						fa = 255;
					}
					
					// Example with sv 200 and dv 100: fa = 127, da = (200 * 127 + 127) / 255 =
					// 100. A zero sv gives (0 + 127) / 255 = 0.
					int da = ( (sv & 0x000000FF) * fa + 127) / 255;
					
					dstRawStorage[dstix] = (byte)(da);
					
					// Move to the next pixel
				
					dstix++;
					
				}
				
			}
		}
	}
	
}
