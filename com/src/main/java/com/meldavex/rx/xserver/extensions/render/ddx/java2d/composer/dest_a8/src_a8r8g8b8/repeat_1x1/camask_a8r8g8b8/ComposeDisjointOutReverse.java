/*
 * Lowers each 8-bit destination alpha inside the clip by a factor taken from the old destination
 * alpha and from the single source pixel's alpha times the mask alpha. Because the factor is
 * clamped to 255, a value is never raised. compose reads all three inputs per pixel and writes the
 * result back in place, one clip box at a time. The destination and mask indices step together
 * along each row.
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

/*
 * xFb = min(1, (1 - source alpha * mask alpha) / dest alpha)
 * 
 * OaA
 * DaA * xFb
 */
public class ComposeDisjointOutReverse implements IComposer {

	/**
	 * Mask read through its int data buffer; only the top byte of each pixel is used as alpha.
	 */
	private final BufferedImage maskImage;
	
	public ComposeDisjointOutReverse(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}


	/**
	 * The result is roughly min(dest, 255 - source alpha * mask alpha). Where the ratio exceeds 1,
	 * the destination is kept as it is.
	 */
	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture,
			final Region dstClipOnSurface, final int srcX, final int srcY,
			final int dstX, final int dstY) {
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		// Only element 0 of the source storage is read. The source is one repeated pixel, so its
		// alpha is constant over the call.
		final int sv = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0];

		
		final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		
		Region clipRegion;
		if (dstClipOnSurface == null) {
			// A null clip means the whole drawable extent.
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
				// The mask row and column are the surface position less dstY and dstX, with the
				// image width as the row length.
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++) {
					byte dv = dstRawStorage[dstix];					
					int mv = maskRawStorage[maskix];
					// As = Sa * Ma, the source alpha through the mask
					int as = ((sv >>> 24) * (mv >>> 24) + 127) / 255;
					
					// Masking with 0xFF undoes sign extension, so a stored 200 reads as 200
					// instead of -56.
					int fbDiv = dv & 0xFF;
					int fbA = ((fbDiv == 0) ? Integer.MAX_VALUE : ((255 * (255 - as) / (fbDiv))));
					// Edge cases: a zero destination yields factor 255 and result 0. A source or
					// mask alpha of 0 gives a ratio of at least 1, clamped to 255, which leaves
					// the destination unchanged.
					fbA = fbA > 255 ? 255 : fbA;
					
					
					// Example: source 255, dest 200, mask 100 gives factor 197 and
					// (200*197+127)/255 = 155, which matches 255 - 100.
					int da = ((dv & 0xFF) * fbA + 127) / 255;	
					// The result is at most the old value, so the cast cannot wrap.
					dstRawStorage[dstix] = (byte)da;		
					
					
					dstix++; 
					maskix++; 
				}
			}
			
		}
	}

}
