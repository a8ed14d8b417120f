/*
 * Applies the DstOut operator in place over the clip of a packed ARGB destination. The source is
 * never read, because its alpha counts as full, so the destination keeps none of itself. Each
 * region box is walked row by row with an index of y * stride + x.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * DstOut operator
 * dA' = (1 - Sa) * dA
 * dR' = (1 - Sa) * dR
 * dG' = (1 - Sa) * dG
 * dB' = (1 - Sa) * dB
 */
public class ComposeConjointOutReverse implements IComposer {

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, 
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int dstRawStorage[] = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		// With no clip given, the whole drawable's extents become the single region to process.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(
					dstPicture.getDrawable().getDrawableExtents());
		}
	
		int dv, da, dr, dg, db, dix;
		int x, y;
		
		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
			for (y = dy1; y < dy2; y++) {
				dix = y * dstStride + dx1;
				for (x = dx1; x < dx2; x++, dix++) {
					dv = dstRawStorage[dix];
					
					// fb starts as 65025/dA, or MAX_VALUE when dA is 0. For dA 255 it is 255 and
					// becomes 0, and for any smaller dA it exceeds 255 and is also set to 0, so fb
					// is 0 for every pixel; for example, dA 254 gives 256, hence 0.
					int fb = dv >>> (24) == 0 ? Integer.MAX_VALUE : 
						(0xff*0xff)/(dv >>> (24));
					fb = fb > 0xff ? 0 : 0xff - fb;
					
					// With fb at 0 every channel is 127/255 = 0, so each pixel is written as 0,
					// transparent black.
					da = ((dv>>>24) * fb + 0x7f)/0xff;
					dr = (((dv>>>16)&0xff) * fb + 0x7f)/0xff;
					dg = (((dv>>>8)&0xff) * fb + 0x7f)/0xff;
					db = ((dv & 0xff) * fb + 0x7f)/0xff;

					dstRawStorage[dix] = ((da<<24) | (dr<<16) | (dg<<8) | db);
				}
			}//y
			
		}//region boxes
		
	}//compose
	

}
