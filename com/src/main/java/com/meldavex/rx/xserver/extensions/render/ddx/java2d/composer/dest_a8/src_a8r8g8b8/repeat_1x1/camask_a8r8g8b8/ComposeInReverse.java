/*
 * Multiplies each 8-bit destination alpha in the clip by the single source pixel's alpha times the
 * mask alpha, so the destination can only shrink. compose resolves the buffers once. It then
 * visits the clip box by box and row by row, stepping a destination byte index and a mask int
 * index side by side.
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

/**
 * Scales an 8-bit alpha destination by the alpha of the single source pixel times the mask alpha.
 */
public class ComposeInReverse implements IComposer {

	/**
	 * Only the top byte of each mask pixel is read; the image must be backed by a DataBufferInt.
	 */
	private final BufferedImage maskImage;
	
	public ComposeInReverse(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	
	/**
	 * OaA
	 * DaA * source alpha * mask alpha
	 */
	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture,
			final Region dstClipOnSurface, final int srcX, final int srcY,
			final int dstX, final int dstY) {
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		
		
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		// Element 0 is the only source pixel read, giving one alpha for every destination pixel.
		final int sv = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0];
		
		final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		
		Region clipRegion;
		if (dstClipOnSurface == null) {
			// Without a clip, the drawable's whole extent is used.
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
				int dstix = y * dstStride + dx1;
				// The mask origin lies at dstX, dstY on the surface, and the mask's row length is
				// the image width.
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++) {
					byte dv = dstRawStorage[dstix];					
					int mv = maskRawStorage[maskix];
					// Unsigned shifts keep both alphas in 0 to 255. A source and mask of 255 give
					// 255, which leaves the destination unchanged; a mask of 0 gives 0, which
					// clears it.
					int fbA = ((sv >>> 24) * (mv >>> 24) + 127) / 255;					
					// Example: source 255, dest 200, mask 64 gives (12800+127)/255 = 50, rounded to
					// nearest.
					int da = ((dv & 0xFF) * fbA + 127) / 255;
					// The product never exceeds the old value, so the byte cast keeps it.
					dstRawStorage[dstix] = (byte)da;
					
					dstix++; 
					maskix++; 
				}
			}
			
		}

	}

}
