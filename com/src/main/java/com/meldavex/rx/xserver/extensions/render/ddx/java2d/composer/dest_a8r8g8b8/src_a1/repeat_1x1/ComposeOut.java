/*
 * Replaces each destination pixel in the clip region with a pixel whose only nonzero channel is
 * alpha. That alpha is the source coverage bit times the destination's inverted alpha. Red, green
 * and blue are never read and come out zero, and the source is read once as a single value for the
 * whole area.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeOut implements IComposer {
	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		
		int sv = (srcRawStorage[0] >>> 31);
		
		// With no clip region given, the whole extent of the destination drawable is composited.
		if(dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		for(Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			for(int y = dy1; y < dy2; y++) {			
				int dstix = y * dstStride + dx1;
				for(int x = dx1; x < dx2; x++, dstix++) {
					int dv = dstRawStorage[dstix];
					int fa = 255 - (dv >>> 24);												
					
					// sv*255 is 0 or 255. A destination alpha of 64 gives fa 191, and with sv 1
					// (255*191+127)/255 = 191, so the pixel becomes 0xBF000000.
					int da = (sv * 255 * fa + 0x7F) / 255;
					dstRawStorage[dstix] = (da << 24);
				}
			}
		}
	}
}
