package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * Writes zero into every destination A8 pixel inside the clip. The source picture is not read.
 */
public class ComposeClear implements IComposer {

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		// operator Clear
		// Target = 00
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		
		byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		// Without a clip, the whole drawable extent is cleared.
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
				
				// One byte per pixel; the row start is y * stride + dx1.
				int dstix = (y * dstStride) + dx1;

				for (int x = dx1; x < dx2; x++) {
				
					dstRawStorage[dstix] = (byte)(0x00);
					
					// Move to the next pixel
				
					dstix++;
					
				}
				
			}
		}
	}
	
}
