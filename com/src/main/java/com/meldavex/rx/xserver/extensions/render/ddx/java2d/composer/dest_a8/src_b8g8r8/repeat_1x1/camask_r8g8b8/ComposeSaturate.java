/*
 * Rewrites the 8-bit alpha bytes of the destination picture's surface inside a clip region,
 * computing each new byte from the current one. compose walks every box of the clip row by row, or
 * the drawable's full extents when the clip is null. It keeps a byte index into the surface and an
 * int index into the mask image in step. The source term 255*(255 - byte) and the destination term
 * byte*255 always add to 255*255, so every covered byte becomes 255.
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

public class ComposeSaturate implements IComposer {

	private final BufferedImage maskImage;

	public ComposeSaturate(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		
		IDDXDrawable surfaceOwner = dstPicture.getDrawable()
				.getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// The surface must be backed by a byte array with one byte per pixel, or this cast fails.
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
				// Mask coordinates are relative to (dstX, dstY), so clip boxes must start at or
				// after that point.
				int maskix = (y - dstY)*maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++) {
					int dv, da, mv;
					int faDivA, faA;

					dv = dstRawStorage[dstix];
					mv = maskRawStorage[maskix];
					// fa = MIN (1, (1 - da) / sa)
					faDivA = 255;
					// Multiplying by 255 and then dividing by 255 leaves 255 - byte; byte 100
					// gives 155.
					faA = faDivA * (255 - (dv & 0xff)) / 255;
					int fa = faA > 255 ? 255 : faA;

					// fb = 1

					da = ( 
							(faDivA) * fa + /* 1 */ + (dv & 0xff) * 255 + 127 // round to int
							) / 255;
					// Caps the value at one byte's range before it is narrowed to a byte.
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
