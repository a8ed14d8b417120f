/*
 * Rewrites the 8-bit alpha bytes of the destination picture's surface inside a clip region,
 * computing each new byte from the current one. compose walks every box of the clip row by row, or
 * the drawable's full extents when the clip is null. It keeps a byte index into the surface and an
 * int index into the mask image in step. The traced factors give 255 minus the current byte for
 * every input.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointXor implements IComposer {

	private final BufferedImage maskImage;

	public ComposeDisjointXor(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		
		IDDXDrawable surfaceOwner = dstPicture.getDrawable()
				.getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		int [] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		// Dest clip is on surface
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
		}
		
		
		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			for (int y = dy1; y < dy2; y++) {
				int dstix = y*dstStride + dx1;
				int maskix = (y - dstY)*maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++) {
					int v, dv, fa, da, mv;
					int faDivA, faA, fbA;

					// Java bytes are signed, so a stored 0xC8 reads as -56; each use masks with
					// 0xff to get 200.
					dv = dstRawStorage[dstix];
					// fa = MIN (1, (1 - da) / sa)
					mv = maskRawStorage[maskix];
					faDivA = 255;
					// Multiplying by 255 and then dividing by 255 leaves 255 - byte, so byte 200
					// gives 55.
					faA = faDivA * (255 - (dv & 0xff)) / 255;
					fa = faA > 255 ? 255 : faA;

					// fb = MIN (1, (1 - sa) / da), the source is opaque
					v = (dv & 0xff) == 0 ? Integer.MAX_VALUE : 0 / (dv & 0xff) ;
					fbA = v > 255 ? 255 : v;

					// Byte 200 gives (255*55 + 200*0 + 127)/255 = 55, and byte 0 gives (255*255 +
					// 0 + 127)/255 = 255.
					da = ( 
							(faDivA) * fa + /* 1 */ + (dv & 0xff) * fbA + 127 // round to int
							) / 255;
					// Caps the value at one byte's range before it is stored as a byte.
					if (da > 0xff)
						da = 0xff;
					
					dstRawStorage[dstix] = (byte) da;
					
					dstix++;
					maskix++;
				}
			}
		}
	}

}
