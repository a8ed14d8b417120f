/*
 * Applies the DstIn operator in place to every destination pixel inside the clip, for a 32-bit
 * ARGB destination packed one pixel per int. The source picture is never read. With an opaque
 * source, the factor on the destination is full, so only destination bytes feed the arithmetic,
 * which walks each region box row by row at index y * stride + x.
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
 * DstIn operator
 * dA' = dA * Ds
 * dR' = dR
 * dG' = dG
 * dB' = dB
 */
public class ComposeConjointInReverse implements IComposer {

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
	
		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			int dv, dix;
			int x, y;
			
			for (y = dy1; y < dy2; y++) {
				dix = y * dstStride + dx1;
				for (x = dx1; x < dx2; x++, dix++) {
					dv = dstRawStorage[dix];
					
					// fb is 65025 divided by dA, or Integer.MAX_VALUE when dA is 0 so that nothing
					// is divided by zero. Since dA is at most 255 the quotient is never below 255,
					// so after the clamp fb is 255 for every pixel; for example, dA 128 gives 508,
					// clamped to 255.
					int fb = dv >>> (24) == 0 ? Integer.MAX_VALUE : 
						(0xff*0xff)/(dv >>> (24));
					if (fb>0xff) fb=0xff;
					
					// Adding 0x7f before dividing by 0xff rounds to nearest, so with fb at 255
					// each channel c comes back as (255c + 127)/255 = c.
					int da = ((dv>>>24) * fb + 0x7f)/0xff;
					int dr = (((dv>>>16)&0xff) * fb + 0x7f)/0xff;
					int dg = (((dv>>>8)&0xff) * fb + 0x7f)/0xff;
					int db = ((dv & 0xff) * fb + 0x7f)/0xff;

					dstRawStorage[dix] = ((da<<24) | (dr<<16) | (dg<<8) | db);
				}
			}//for y
			
		}//for region
		
	}//compose
	

}
