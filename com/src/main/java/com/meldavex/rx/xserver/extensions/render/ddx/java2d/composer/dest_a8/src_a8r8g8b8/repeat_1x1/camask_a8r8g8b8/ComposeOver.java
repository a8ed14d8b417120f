/*
 * Places the single source pixel's alpha, scaled by the mask alpha, over each 8-bit destination
 * alpha in the clip. compose resolves the destination bytes, the first source pixel and the mask
 * ints once. It then visits each clip box row by row, with the destination and mask indices moving
 * one step per pixel. Each result is written back in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeOver implements IComposer {


	
	/**
	 * Mask image read as packed ints; only the top byte of each pixel is used, and the image width
	 * gives the row stride.
	 */
	private final BufferedImage maskImage;
	
	public ComposeOver(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	

	/**
	 * OaA
	 * SaA * mask alpha * 1 + DaA * (1 - source alpha * mask alpha), clamped to 255
	 */
	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture,
			final Region dstClipOnSurface, final int srcX, final int srcY,
			final int dstX, final int dstY) {
		
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		
		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		// Only element 0 is read, so the source alpha is constant for the whole call.
		final int sv = srcRawStorage[0];
				
		final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		
		Region clipRegion;
		if (dstClipOnSurface == null) {
			// With no clip, the whole drawable extent is composed.
			clipRegion = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}else{
			clipRegion = dstClipOnSurface;
		}
		
		for (final Box box : clipRegion ) {
			final int dx1 = box.getX1();
			final int dy1 = box.getY1();
			final int dx2 = box.getX2();
			final int dy2 = box.getY2();
			
			for (int y = dy1; y < dy2; y++) {
				// The destination stride is in bytes, and box coordinates are on the surface.
				int dstix = y * dstStride + dx1;
				// The mask row and column are y - dstY and x - dstX.
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++) {
					byte dv = dstRawStorage[dstix];					
					int mv = maskRawStorage[maskix];
					// As = Sa * Ma, the source alpha through the mask
					int as = ((sv >>> 24) * (mv >>> 24) + 127) / 255;
					// Edge cases: an As of 255 gives factor 0 and result 255, so the destination
					// is fully covered. An As of 0 gives factor 255, which leaves the destination
					// unchanged.
					int fbA = 255 - as;		

					
					// The source weight of 1 is written as 255, so that one division scales both
					// terms. Example: source 128, dest 200, mask 64 gives As 32 and
					// (8160+44600+127)/255 = 207.
					int da = (255 * as + (dv & 0xFF) * fbA + 127) / 255;
					// The clamp keeps a rounded sum from wrapping in the byte cast.
					da = da > 255 ? 255 : da;
					// Each pixel is read before it is written, so a result depends only on the old
					// value at that spot.
					dstRawStorage[dstix] = (byte)da;					
					
					
					dstix++; 
					maskix++; 
					
				}
			}
			
		}
	}

}
