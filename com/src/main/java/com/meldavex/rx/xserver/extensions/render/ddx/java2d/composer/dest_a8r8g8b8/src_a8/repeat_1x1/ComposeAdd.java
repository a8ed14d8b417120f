/*
 * Adds one repeated 8-bit source alpha value to the alpha of every destination pixel in the clip,
 * saturating at 255, and leaves the colour channels untouched. Source coordinates play no part,
 * since the single source byte covers every pixel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeAdd implements IComposer {
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		// The source holds one byte per pixel; only element 0 is read, because the repeat covers
		// the whole area.
		byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
		
		// Process repeat_1x1
		byte sv = srcRawStorage[0];

		// A null clip means the whole destination drawable.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		for(Box box: dstClipOnSurface) 
		{
			int dx1 = box.getX1(), dy1 = box.getY1(), dx2 = box.getX2(), dy2 = box.getY2();
			
			for (int y = dy1; y < dy2; ++y) {
	
				int dstix = y * dstStride + dx1;
	
				for (int x = dx1; x < dx2; ++x) {
					// Destination color
					int dv = dstRawStorage[dstix];
	
					// Destination alpha
					int da = (sv & 0xFF) + (dv >>> 24);
					// The source byte is masked to 0 to 255 before adding, so source 200 plus
					// destination alpha 100 gives 300, which is capped here to 255.
					if(da > 255) da = 255;
	
					// Destination color channels
					int dr = (dv >>> 16) & 0xFF, dg = (dv >>> 8) & 0xFF, db = dv & 0xFF;
	
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
	
					++dstix;
				}
			}
		}
	}
}
