/*
 * Scales destination pixels by a factor from the alpha bit of the source's first storage pixel,
 * the mirror of the Atop composer. With the bit set, the colour bytes keep their values; with it
 * clear, every pixel in the clip becomes zero. Bits 24-31 of each written pixel always come out
 * zero, and a null clip stands for the whole drawable extents.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeAtopReverse implements IComposer {

	public void compose (Picture srcPicture, 
						 Picture dstPicture, 
						 Region dstClipOnSurface, 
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
		
		// Top bit of the first source int, so sa is 0 or 1; no other source pixel is read.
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
		
		int dv = 0;
		
		for (Box box : dstClipOnSurface) {
			x1 = box.getX1();
			y1 = box.getY1();
			x2 = box.getX2();
			y2 = box.getY2();	
			
			for (yd = y1; yd < y2; yd++) {
				dstix = yd * dstStride + x1;
				for (xd = x1; xd < x2; xd++) {
					dv = dstRawStorage[dstix];
					
					// sa 1 gives fb 255, which leaves each channel unchanged after the rounded
					// divide; sa 0 gives fb 0, which clears it.
					int fb = (sa * 255);
					
					int dr = (dv >>> 16) & 0xFF;
					int dg = (dv >>> 8) & 0xFF;
					int db = dv & 0xFF;
					
					dr = (dr * fb + 127) / 255;
					dg = (dg * fb + 127) / 255;
					db = (db * fb + 127) / 255;
					
					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
					
					dstix++;
				}								
			}
		}
	}
	
}
