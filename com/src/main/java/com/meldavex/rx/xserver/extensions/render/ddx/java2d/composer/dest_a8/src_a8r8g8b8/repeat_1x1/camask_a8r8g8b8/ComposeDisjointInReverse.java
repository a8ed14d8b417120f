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
 * Composes into an 8-bit alpha destination through a component-alpha mask. Only the mask's top
 * byte and the alpha of the single source pixel are read. The result depends on the destination
 * alpha and on the source alpha times the mask alpha.
 */
public class ComposeDisjointInReverse implements IComposer {

	private final BufferedImage maskImage;
	
	public ComposeDisjointInReverse(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	
	/**
	 * xFb = max(0, 1 - (1 - source alpha * mask alpha) / dest alpha)
	 * 
	 * OaA
	 * DaA * xFb
	 */
	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture,
			final Region dstClipOnSurface, final int srcX, final int srcY,
			final int dstX, final int dstY) {
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		final int sv = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0];
		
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
				// The mask is anchored at (dstX, dstY), so every box must lie inside the mask
				// placed there. A box left of or above that point gives a wrong or negative index.
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++) {
					byte dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					// As = Sa * Ma, the source alpha through the mask
					int as = ((sv >>> 24) * (mv >>> 24) + 127) / 255;
		
					int fbDiv = dv & 0xFF;
					// A zero destination stands for an unbounded ratio, which the next line turns
					// into a factor of 0. Example: source 255, dest 200, mask 100 gives 255*155/200
					// = 197, so the factor is 58.
					int fbA = ((fbDiv == 0) ? Integer.MAX_VALUE : ((255 * (255 - as) / (fbDiv))));
					fbA = fbA > 255 ? 0 : 255 - fbA;
					
					// Adding 127 before dividing by 255 rounds to nearest. Example: 200*58 gives
					// 11727/255 = 45.
					int da = ((dv & 0xFF) * fbA + 127) / 255;	
					dstRawStorage[dstix] = (byte)da;
		
					dstix++; 
					maskix++; 
				}
			}
			
		}
	}

}
