/*
 * Adds the single source pixel's alpha, scaled by the mask alpha, to each 8-bit destination alpha
 * in the clip. The destination's share is cut back so that the sum stays near full coverage. The
 * per-pixel steps run box by box over the clip and row by row. The destination byte index and the
 * mask int index advance together, and each result is written back in place.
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

public class ComposeDisjointOver implements IComposer {

	/**
	 * Mask aligned to dstX, dstY; its width is the row stride of its int data, and only the top
	 * byte of each pixel is read.
	 */
	private final BufferedImage maskImage;
	
	public ComposeDisjointOver(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	
	/**
	 * xFb = min(1, (1 - source alpha * mask alpha) / dest alpha)
	 * 
	 * OaA
	 * SaA * mask alpha * 1 + DaA * xFb, clamped to 255
	 */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		
		
		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		// Only the first source pixel counts, so the source alpha is fixed for the call.
		final int sv = srcRawStorage[0];

		
		final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		
		Region clipRegion;
		if (dstClipOnSurface == null) {
			// A null clip falls back to the drawable's full extent.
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
				// The destination index uses the surface stride in bytes, since box coordinates
				// are on the surface.
				int dstix = y * dstStride + dx1;				
				// The mask position is the surface position minus dstX and dstY.
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++) {
					byte dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					// As = Sa * Ma, the source alpha through the mask
					int as = ((sv >>> 24) * (mv >>> 24) + 127) / 255;
			
					// Masking with 0xFF reads the signed byte as 0 to 255.
					int fbDiv = dv & 0xFF;
					int fbA = ((fbDiv == 0) ? Integer.MAX_VALUE : ((255 * (255 - as) / (fbDiv))));
					// When the destination is 0, the factor becomes 255 but multiplies 0, so the
					// result is just As. When As is 0, the factor clamps to 255 and the
					// destination keeps its old value.
					fbA = fbA > 255 ? 255 : fbA;
					
					
					int da = (255 * as + (dv & 0xFF) * fbA + 127) / 255;
					// The clamp keeps a rounded sum from wrapping in the byte cast. Example: source
					// 200, dest 200, mask 100 gives As 78, factor 225 and (19890+45000+127)/255 =
					// 254.
					da = da > 255 ? 255 : da;
					dstRawStorage[dstix] = (byte)da;		
					
					
					dstix++; 
					maskix++; 
				}
			}
			
		}

	}

}
