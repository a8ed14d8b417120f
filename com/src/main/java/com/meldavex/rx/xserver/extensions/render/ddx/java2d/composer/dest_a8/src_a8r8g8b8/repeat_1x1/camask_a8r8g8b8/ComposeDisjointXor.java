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
 * xFa = min(1, (1 - dest alpha) / (source alpha * mask alpha))
 * xFb = min(1, (1 - source alpha * mask alpha) / dest alpha)
 * 
 * OaA
 * SaA * mask alpha * xFa + DaA * xFb, clamped to 255
 */
public class ComposeDisjointXor implements IComposer {

	private final BufferedImage maskImage;
	
	public ComposeDisjointXor(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	
	/**
	 * Both factors are computed per pixel from the current destination alpha and the source alpha
	 * times the mask alpha. The source alpha is fixed because the source is a single repeating
	 * pixel.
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
		// Index 0 is the only source value because the source repeats from a 1x1 pixel.
		final int sv = srcRawStorage[0];
		
		final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		
		Region clipRegion;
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
				int dstix = y * dstStride + dx1;
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++) {
					byte dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					
					int faDivA = ((sv >>> 24) * (mv >>> 24) + 127) / 255;
					// A zero source alpha times mask alpha means an unbounded ratio, which clamps to
					// a factor of 1.
					int faA = ((faDivA == 0) ? Integer.MAX_VALUE : ((255 * (255 - (dv & 0xFF)) / faDivA)));
					// Clamping before the multiply below keeps Integer.MAX_VALUE from overflowing
					// it. The same holds for the destination factor.
					faA = faA > 255 ? 255 : faA;
					
					int fbDiv = dv & 0xFF;
					// A zero destination also clamps to 1, but the destination term is then 0.
					int fbA = ((fbDiv == 0) ? Integer.MAX_VALUE : ((255 * (255 - faDivA) / (fbDiv))));
					fbA = fbA > 255 ? 255 : fbA;
					
					// Each term is at most 255*255, so the sum fits an int. Example: source 255,
					// dest 100, mask 200 gives factors 197 and 140, and (39400+14000+127)/255 =
					// 209.
					int da = (faDivA * faA + (dv & 0xFF) * fbA + 127) / 255;
					// Without the clamp, a sum above 255 would wrap in the byte cast.
					da = da > 255 ? 255 : da;
					dstRawStorage[dstix] = (byte)da;
					
					
					dstix++; 
					maskix++; 
				}
			}
			
		}
	}

}
