/*
 * Applies the SrcOut operator to each destination pixel in the clip, using the single source pixel
 * at storage index 0 as a 1x1 repeating source. The source is an RGB format whose alpha byte is
 * not read, so its alpha counts as full. Only the destination alpha decides how much source colour
 * lands, and the result replaces the destination colour instead of blending with it.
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
 * SrcOut operator 
 * dA' = (1 - dA) * Sa
 * dR' = (1 - dA) * Sr
 * dG' = (1 - dA) * Sg
 * dB' = (1 - dA) * Sb
 */
public class ComposeConjointOut implements IComposer {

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
					
					// fa reduces to dA (255 * dA / 255), and dA never exceeds 255, so the ternary
					// always takes 255 - dA, the inverse of destination alpha; dA 128 gives fa
					// 127.
					fa = (0xff* (dv>>>24)) / 0xff;
					fa = fa > 0xff ? 0 : (0xff - fa);

					// source alpha is 1
					da = fa;
					// Source red 200 with fa 127 gives (25400 + 127)/255 = 100, where the added
					// 0x7f rounds to nearest.
					dr = ((((sv>>>16)&0xff) * fa + 0x7f)/0xff);
					dg = ((((sv>>>8)&0xff) * fa + 0x7f)/0xff);
					db = (((sv&0xff) * fa + 0x7f)/0xff);
					
					// Alpha takes fa directly, so an opaque destination (dA 255) becomes fully
					// transparent black.
					dstRawStorage[dix] = ((da<<24) | (dr<<16) | (dg<<8) | db);
				}
			}//for y
			
		}//for region
		
	}//compose

}
