/*
 * Applies the DstOver operator to each destination pixel in the clip, with a 1x1 repeating source
 * read from storage index 0. The source has no alpha byte read and counts as opaque, so it fills
 * whatever coverage the destination lacks. The resulting alpha is 255 for every pixel. Colour sums
 * are divided by 255 with rounding and then clamped to 255.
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
 * DstOver operator
 * dA' = Da + (1 - Da) * Sa
 * dR' = Dr + (1 - Da) * Sr
 * dG' = Dg + (1 - Da) * Sg
 * dB' = Db + (1 - Da) * Sb
 */
public class ComposeConjointOverReverse implements IComposer {

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, 
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int dstRawStorage[] = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int srcRawStorage[] = (int[]) srcBuffer.getRawStorage();
		
		// repeat :: 1 x 1
		int sv = srcRawStorage[0];
		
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
			int x, y, fa, da, dr, dg, db;
			
			for (y = dy1; y < dy2; y++) {
				dix = y * dstStride + dx1;
				for (x = dx1; x < dx2; x++, dix++) {
					dv = dstRawStorage[dix];
					
					// fa reduces to dA, and since dA never exceeds 255 the ternary gives 255 - dA,
					// the share of source admitted; dA 128 gives fa 127.
					fa = (0xff* (dv>>>24)) / 0xff;
					fa = fa > 0xff ? 0 : (0xff - fa);
					
					// dA' = Da + (1 - Da) * Sa
					da = fa + (dv>>>24);
					// da is fa + dA = 255 for every pixel, so this clamp leaves it unchanged.
					if (da>0xff) da=0xff;
					// dR' = Dr + (1 - Da) * Sr
					dr = ((((sv>>>16)&0xff) * fa) + 0xff*((dv>>>16) & 0xff) 
								+ 0x7f)/0xff;
					// This clamp does take effect. With dA 0, source red 200 and destination red
					// 100, the result is (51000 + 25500 + 127)/255 = 300, cut to 255. With dA 128,
					// source 200 and destination 50, the sum is 38277, giving 150.
					if (dr>0xff) dr=0xff;
					// dG' = Dg + (1 - Da) * Sg
					dg = ((((sv>>>8)&0xff) * fa) + 0xff*((dv>>>8) & 0xff)
								+ 0x7f)/0xff;
					if (dg>0xff) dg=0xff;
					// dB' = Db + (1 - Da) * Sb
					db = (((sv&0xff) * fa) + 0xff*(dv & 0xff) 
								+ 0x7f)/0xff;
					if (db>0xff) db=0xff;

					// With dA 255, fa is 0 and each channel returns (255 * c + 127)/255 = c, so an
					// opaque destination pixel is rewritten unchanged.
					dstRawStorage[dix] = ((da<<24) | (dr<<16) | (dg<<8) | db);
				}
			}//for y
			
		}//for region
		
	}//compose
	

}
