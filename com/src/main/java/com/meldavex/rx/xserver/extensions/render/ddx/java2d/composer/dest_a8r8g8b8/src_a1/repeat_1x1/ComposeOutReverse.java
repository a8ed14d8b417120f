/*
 * Scales every channel of each destination pixel in the clip region by the inverse of the source
 * coverage, which is the top bit of the source buffer's first int. A clear bit leaves the
 * destination untouched, and a set bit turns every pixel in the region into zero. The factor is
 * the same for all pixels, so inside the loops only the destination is read and written.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeOutReverse implements IComposer {
	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		// The stride counts int elements, so row y of a box starts at y*dstStride + x1, and box
		// coordinates are used as positions on the surface.
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		
		int sv = (srcRawStorage[0] >>> 31);
		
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
					// sv 1 gives fb 0, so every channel becomes (v*0+127)/255 = 0. sv 0 gives fb
					// 255, and each channel stays the same.
					int fb = 255 - sv * 255;										
					
					int da = ((dv >>> 24) * fb + 0x7F) / 255;
					int dr = (((dv >>> 16) & 0xFF) * fb + 0x7F) / 255;
					int dg = (((dv >>> 8) & 0xFF) * fb + 0x7F) / 255;
					int db = ((dv & 0xFF) * fb + 0x7F) / 255;
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
				}
			}
		}
	}
}
