/*
 * Rewrites the 8-bit alpha bytes of the destination picture's surface inside a clip region,
 * computing each new byte from the current one. compose walks every box of the clip row by row, or
 * the drawable's full extents when the clip is null. It keeps a byte index into the surface and an
 * int index into the mask image in step. Traced for both cases below, the factors give 0 for any
 * input byte, so every covered pixel ends up 0.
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

public class ComposeDisjointOutReverse implements IComposer {

	private final BufferedImage maskImage;

	public ComposeDisjointOutReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		
		IDDXDrawable surfaceOwner = dstPicture.getDrawable()
				.getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// The surface must be backed by a byte array with one byte per pixel; any other storage
		// type fails this cast.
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
				// The mask's origin sits at (dstX, dstY) on the surface, so clip boxes must start
				// at or after that point and lie inside the mask.
				int maskix = (y - dstY)*maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++) {
					int v, dv, da, mv;
					int fbA;

					dv = dstRawStorage[dstix];
					// fa = 0
					mv = maskRawStorage[maskix];
					// fb = MIN (1, (1 - sa) / da), the source is opaque
					v = (dv & 0xff) == 0 ? Integer.MAX_VALUE : 0 / (dv & 0xff) ;
					fbA = v > 255 ? 255 : v;

					// The doubled plus is a unary plus, so the sum is byte*fbA + 127: byte 0 gives
					// (0 + 127)/255 = 0, and byte 200 gives (200*0 + 127)/255 = 0.
					da = ( 
							(dv & 0xff) * fbA + /* 1 */ + 127 // round to int
							) / 255;
					
					dstRawStorage[dstix] = (byte) da;
					
					dstix++;
					maskix++;
				}
			}
		}
	}

}
