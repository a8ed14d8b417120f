package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * Disjoint Atop operator
 * dA' = Sa * fa + Da * fb
 * dR' = Sr * fa + Dr * fb
 * dG' = Sg * fa + Dg * fb
 * dB' = Sb * fa + Db * fb
 */
public class ComposeDisjointAtop implements IComposer {

	/**
	 * Where the destination has any alpha, takes the source color scaled by dA. Where dA is 0, the
	 * destination pixel is kept unchanged.
	 */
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
			int x, y, fa, da, dr, dg, db, fb;
			
			for (y = dy1; y < dy2; y++) {
				dix = y * dstStride + dx1;
				for (x = dx1; x < dx2; x++, dix++) {
					dv = dstRawStorage[dix];
					
					// fa = 1 - (1 - Da)
					fa = (0xff * (0xff - (dv>>>24))) / 0xff;
					// The line above reduces to 255 - dA, so fa ends as dA.
					fa = fa > 0xff ? 0 : (0xff - fa);
					// fb = Da != 0 ? 0 : 1
					fb = dv >>> (24) == 0 ? Integer.MAX_VALUE : 
						(0/(dv >>> (24)));
					// A zero dA takes MAX_VALUE, which is clamped to 255. Any other dA gives 0/dA
					// = 0.
					if (fb>0xff) fb=0xff;
					
					// dA' = fa + Da * fb
					da = (0xff * fa + (dv>>>24) * fb + 0x7f)/0xff;
					// For dA > 0 this is dA. For dA = 0 it is 127/255 = 0.
					if (da>0xff) da=0xff;
					// dR' = Sr * fa + dR * fb
					dr = ((((sv>>>16)&0xff) * fa) + ((dv>>>16)&0xff) * fb 
								+ 0x7f)/0xff;
					// Example: dA = 128, Sr = 200 gives (25600 + 127)/255 = 100. With dA = 0, fa
					// is 0 and the channel returns (Dr*255 + 127)/255 = Dr.
					if (dr>0xff) dr=0xff;
					// dG' = Sg * fa + dG * fb
					dg = ((((sv>>>8)&0xff) * fa) + ((dv>>>8)&0xff) * fb 
								+ 0x7f)/0xff;
					if (dg>0xff) dg=0xff;
					// dB' = Sb * fa + dB * fb
					db = (((sv&0xff) * fa) + (dv&0xff) * fb + 0x7f)/0xff;
					if (db>0xff) db=0xff;

					dstRawStorage[dix] = ((da<<24) | (dr<<16) | (dg<<8) | db);
				}
			}//for y
			
		}//for regions
		
	}//compose
	

}
