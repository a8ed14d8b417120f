/*
 * Writes zero to every destination int inside the clip boxes, or inside the whole drawable extents
 * when the clip is null. The alpha bit of the source's first storage pixel is read, but the stored
 * value is zero whatever that bit is, so the result matches the Clear composer.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointIn implements IComposer {

	public void compose (Picture srcPicture,
						 Picture dstPicture, Region dstClipOnSurface, 
						 int srcX, 
						 int srcY, 
						 int dstX, 
						 int dstY) {		
		final IDDXDrawable dstdrawable = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcdrawable = srcPicture.getDrawable().getDDXDrawable();
		
		final ISurfaceBuffer dstsurface = dstdrawable.getBuffer();
		final int[] dstRawStorage = (int[]) dstsurface.getRawStorage();
		final int dstStride = dstsurface.getStorageStride();
		
		final ISurfaceBuffer srcbuffer = srcdrawable.getBuffer();
		final int[] srcRawStorage = (int[]) srcbuffer.getRawStorage();

		// Top bit of source int 0, giving 0 or 1; the source storage must hold at least one int.
		final int sa = (srcRawStorage[0]) >>> 31;		
		
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}		
		
		int x1 = 0;
		int x2 = 0;
		int y1 = 0;
		int y2 = 0;
		int xd = 0;
		int yd = 0;
		int dstix = 0;
		
		for (Box box : dstClipOnSurface) {
			x1 = box.getX1();
			y1 = box.getY1();
			x2 = box.getX2();
			y2 = box.getY2();	
			
			for (yd = y1; yd < y2; yd++) {
				dstix = yd * dstStride + x1;
				for (xd = x1; xd < x2; xd++) {
					int faDiv = (sa * 255);
					int fa = faDiv == 0 ? Integer.MAX_VALUE : 65025 / faDiv;
					if (fa > 255) fa = 255;
					
					// The stored value is zero for every pixel in the box.
					dstRawStorage[dstix] = 0;
					dstix++;
				}								
			}
		}
	}

}
