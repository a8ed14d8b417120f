/*
 * Visits each pixel in the clip boxes of a packed 24-bit destination and reads the one source
 * alpha byte. It computes a saturate factor from that alpha and rewrites each pixel from its own
 * red, green and blue bytes. A null clip is replaced by a region over the drawable's extents.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * DST_B8G8R8 - IN - SRC_A8 - (No Mask) - REPEAT_1_1 - PictOpSaturate .
 */
public class ComposeSaturate implements IComposer {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
		// Only the first source byte is read; that single alpha serves every destination pixel.
		byte sv = srcRawStorage[0];
		if (dstClipOnSurface == null){
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		for (Box box : dstClipOnSurface){
			final int dx1 = box.getX1();
			final int dy1 = box.getY1();

			final int dx2 = box.getX2();
			final int dy2 = box.getY2();
			for (int y = dy1; y < dy2; y++){
				int dstix = (y * dstStride) + dx1;
				for (int x = dx1; x < dx2; x++){
					int dv = dstRawStorage[dstix];
					
					// Porter/Duff Saturate
					// Fa = min(1, (1 - Da) / Sa), with Da = 1 here
					// Fb = 1
					
					int faDiv = (sv & 0xff);
					// A zero alpha takes the Integer.MAX_VALUE branch, avoiding division by zero,
					// and the clamp below lowers it to 255; any nonzero alpha gives 0 / alpha = 0,
					// so for example alpha 64 yields fa 0.
					int fa = faDiv == 0 ? Integer.MAX_VALUE : (0x00 / faDiv);
					if (fa > 0xff)
						fa = 0xff;

					int dr =     ((dv      )&0xff);
					int dg =     ((dv >>> 8)&0xff);
					int db = 	 ((dv >>>16)&0xff);
					dstRawStorage[dstix] = db << 16 | 
							               dg <<  8 | 
							               dr;
					dstix++;
				}
			}			
		}	
	}
}
