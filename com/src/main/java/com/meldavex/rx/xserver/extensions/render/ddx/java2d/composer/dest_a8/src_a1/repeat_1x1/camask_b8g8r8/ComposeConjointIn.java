/*
 * Rewrites an 8-bit destination alpha plane so that each pixel becomes the one-bit source alpha
 * times the current dst alpha. No dst term is added. The source bit is the top bit of the first
 * source int, so the result either keeps each dst alpha or clears it. compose walks every box of
 * the clip, or the whole drawable when the clip is null. It advances a dst byte index and a mask
 * int index together, with the mask origin at (dstX, dstY).
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

//Porter-Duff (min(1,Ab/Aa),0) 
public class ComposeConjointIn implements IComposer {
	private final BufferedImage maskImage;

	public ComposeConjointIn(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture,Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		
		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		// Bit 31 of the first source int, 0 or 1, used at every pixel.
		final int sv = srcRawStorage[0] >>> 31;

		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		final int maskStride  =  maskImage.getWidth();

		if(dstClipOnSurface == null)
			dstClipOnSurface =RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		for(Box box : dstClipOnSurface){
			final int dx1 = box.getX1();
			final int dy1 = box.getY1();
			final int dx2 = box.getX2();
			final int dy2 = box.getY2();

			for(int y = dy1; y < dy2; y++){
				int dstix = y * dstStride + dx1;
				int maskix = (y-dstY) * maskStride + (dx1-dstX);

				for(int x = dx1; x < dx2; x++, dstix++, maskix++){
					final int dv = dstRawStorage[dstix];
					final int mv =  maskRawStorage[maskix];
					
					final int faDivA = 255; 	
					int faA = 255 * (dv&0xff) / faDivA; //TODO check if correct
					if(faA > 255)
						faA = 255;

					// sv 1 with dst 90 gives (22950+127)/255 = 90, and sv 0 gives 127/255 = 0. The
					// largest possible value is (65025+127)/255 = 255, so the byte cast cannot
					// wrap without a clamp.
					int da = (sv * 255 * faA  + 127 ) / 255;

					dstRawStorage[dstix] = (byte)da;
				}
			}		
		}
	}
}
