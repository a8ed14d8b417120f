/*
 * Replaces each 8-bit destination alpha inside the clip with a value built from the single source
 * pixel's alpha, the mask alpha and the old destination alpha. The old destination alpha only
 * sizes the clamped factor. compose resolves the buffers once. It then walks the clip box by box
 * and row by row, moving a destination byte index and a mask int index forward together.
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

public class ComposeDisjointOut implements IComposer {

	/**
	 * Mask whose pixels are read as ints, with only the top byte used as alpha. The image must be
	 * backed by a DataBufferInt, or the cast in compose fails.
	 */
	private final BufferedImage maskImage;
	
	public ComposeDisjointOut(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	
	/**
	 * xFa = min(1, (1 - dest alpha) / (source alpha * mask alpha))
	 * 
	 * OaA
	 * SaA * mask alpha * xFa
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
		// Only the first source pixel is read, so the source acts as one value across the whole
		// area. Its alpha is taken with an unsigned shift so that values of 128 and above stay
		// positive.
		final int sv = srcRawStorage[0];
		
		final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		
		Region clipRegion;
		// With no clip, the whole drawable extent is composed.
		if (dstClipOnSurface == null) {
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
				// Box coordinates are on the surface, and the stride counts bytes per row.
				int dstix = y * dstStride + dx1;				
				// The mask origin sits at dstX, dstY. Example: dstX 10, dstY 5 and a box starting
				// at x1 12 on row y 7 give mask index 2 * maskStride + 2.
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++) {
					byte dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					
					int faDivA = ((sv >>> 24) * (mv >>> 24) + 127) / 255;
					// A zero source alpha times mask alpha stands for an unbounded ratio, which
					// clamps to a factor of 1; the source term is then 0. Example: source 255, dest
					// 100, mask 200 gives 255*155/200 = 197.
					int faA = ((faDivA == 0) ? Integer.MAX_VALUE : ((255 * (255 - (dv & 0xFF)) / faDivA)));
					// Edge cases: a destination of 0 gives a factor of at least 255, clamped to
					// 255, so the result equals As. A destination of 255 gives factor 0 and result
					// 0.
					faA = faA > 255 ? 255 : faA;
					
					
					// The old destination only enters through the factor. Example: source 255 and
					// mask 200 with factor 197 give (200*197+127)/255 = 155.
					int da = (faDivA * faA + 127) / 255;	
					// The result is at most faDivA, which is at most 255, so the byte cast keeps
					// it intact.
					dstRawStorage[dstix] = (byte)da;		
					
					
					dstix++; 
					maskix++; 
				}
			}
			
		}
	}

}
