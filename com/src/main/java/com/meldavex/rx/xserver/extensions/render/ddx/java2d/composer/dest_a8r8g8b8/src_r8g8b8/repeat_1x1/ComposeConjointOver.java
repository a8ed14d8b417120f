/*
 * Applies the SrcOver operator to each destination pixel in the clip, with a 1x1 repeating source
 * taken from index 0 of its storage. No source alpha byte is read, so the source counts as opaque
 * and covers the destination. Every channel computation therefore reduces to the source value with
 * alpha 255, walking the clip's boxes row by row over a packed ARGB int array.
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
 * SrcOver operator
 * dA' = Sa + (1 - Sa) * dA
 * dR' = Sr + (1 - Sa) * dR
 * dG' = Sg + (1 - Sa) * dG
 * dB' = Sb + (1 - Sa) * dB
 */
public class ComposeConjointOver implements IComposer {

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
					
					// fa is 65025/dA, or MAX_VALUE when dA is 0, and is never below 255. The
					// ternary yields 0 when it exceeds 255 and 255 - 255 = 0 otherwise, so fa is 0
					// for every pixel.
					fa = dv >>> (24) == 0 ? Integer.MAX_VALUE : 
						(0xff*0xff)/(dv >>> (24));
					fa = fa > 0xff ? 0 : 0xff - fa;
					
					// With fa at 0 this is (65025 + 127)/255 = 255, full alpha.
					da = (0xff*0xff + (dv>>>24) * fa + 0x7f)/0xff;
					if (da>0xff) da=0xff;
					// Each colour channel becomes (255 * s + 127)/255, which equals s, so source
					// red 200 stays 200.
					dr = ((0xff*((sv>>>16) & 0xff)) 
							+ ((dv>>>16)&0xff) * fa + 0x7f)/0xff;
					if (dr>0xff) dr=0xff;
					dg = ((0xff*((sv>>>8) & 0xff)) 
							+ ((dv>>>8)&0xff) * fa + 0x7f)/0xff;
					if (dg>0xff) dg=0xff;
					db = ((0xff*(sv & 0xff)) 
							+ (dv & 0xff) * fa + 0x7f)/0xff;
					if (db>0xff) db=0xff;

					dstRawStorage[dix] = ((da<<24) | (dr<<16) | (dg<<8) | db);
				}
			}//for y
			
		}//for region
		
	}//compose
	


}
