package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * Xor operator 
 * dA' = Sa * (1 - Da) + Da * (1 - Sa)
 * dR' = Sr * (1 - Da) + dR * (1 - Sa)
 * dG' = Sg * (1 - Da) + dG * (1 - Sa)
 * dB' = Sb * (1 - Da) + dB * (1 - Sa)
 */
public class ComposeConjointXor implements IComposer {

	/**
	 * Writes the single source color scaled by the destination's transparency. Because fb comes
	 * out 0, the old destination color drops out, which matches the header with Sa taken as 1.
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
			int x, y, fa, fb, da, dr, dg, db;
			
			for (y = dy1; y < dy2; y++) {
				dix = y * dstStride + dx1;
				for (x = dx1; x < dx2; x++, dix++) {
					dv = dstRawStorage[dix];
					
					// This equals dA, so fa = 255 - dA.
					fa = (0xff* (dv>>>24)) / 0xff;
					fa = fa > 0xff ? 0 : (0xff - fa);
					
					// A zero dA takes MAX_VALUE instead of dividing by zero. Quotients above 255,
					// and the exact 255 at dA = 255, both end as 0, so fb is 0 for every pixel.
					fb = dv >>> (24) == 0 ? Integer.MAX_VALUE : 
						(0xff*0xff)/(dv >>> (24));
					fb = fb > 0xff ? 0 : 0xff - fb;
					
					// dA' = Sa * (1 - Da) + Da * (1 - Sa)
					da = (0xff* fa + (dv>>>24) * fb + 0x7f)/0xff;
					// With fb at 0, da = (255*fa + 127)/255 = fa.
					if (da>0xff) da=0xff;
					
					// dR' = Sr * (1 - Da) + dR * (1 - Sa)
					dr = ((((sv>>>16)&0xff) * fa) + ((dv>>>16)&0xff) * fb 
								+ 0x7f)/0xff;
					// Example: dA = 64, Sr = 200 gives fa = 191 and dr = (38200 + 127)/255 = 150.
					// The clamps keep each value to one byte before packing.
					if (dr>0xff) dr=0xff;
					// dG' = Sg * (1 - Da) + dG * (1 - Sa)
					dg = ((((sv>>>8)&0xff) * fa) + ((dv>>>8)&0xff) * fb 
								+ 0x7f)/0xff;
					if (dg>0xff) dg=0xff;
					// dB' = Sb * (1 - Da) + dB * (1 - Sa)
					db = (((sv&0xff) * fa) + (dv&0xff) * fb + 0x7f)/0xff;
					if (db>0xff) db=0xff;

					dstRawStorage[dix] = ((da<<24) | (dr<<16) | (dg<<8) | db);
				}
			}//for y
			
		}//for boxes of region
		
	}//compose
	

}
