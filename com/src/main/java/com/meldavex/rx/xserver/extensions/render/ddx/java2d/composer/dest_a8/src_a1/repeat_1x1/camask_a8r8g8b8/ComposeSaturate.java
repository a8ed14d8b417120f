/*
 * Blends a one-bit source into an 8-bit destination alpha plane, weighting each pixel by the top
 * byte of the matching mask int. The source alpha is the top bit of the first source int, so it is
 * the same at every pixel. compose walks each box of the clip, or the whole drawable when the clip
 * is null, row by row. It advances a destination byte index and a mask int index together. The
 * mask is placed so that its origin sits at (dstX, dstY).
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

//Porter-Duff (A, B) -> (min(1,(1-Ab)/As),1) (f(a) g(b) are both different)
public class ComposeSaturate implements IComposer {
	/**
	 * Must be backed by a DataBufferInt for the cast in compose to succeed, and its width is used
	 * as the mask's row stride.
	 */
	private final BufferedImage maskImage;
	
	public ComposeSaturate(BufferedImage maskImage) {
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
		// Bit 31 of the first source int, so sv is 0 or 1 and serves as the source alpha at every
		// pixel.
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
					
					int faDivA = mv>>>24; 			
					// A zero mask alpha would divide by zero, so it becomes MAX_VALUE and the
					// clamp below turns it into 255. With mask 255 and dst 128, faA is 32385/255 =
					// 127.
					int faA = faDivA == 0 ? Integer.MAX_VALUE : ((255 * (255-(dv&0xFF))) /faDivA);
					if(faA > 255)
						faA = 255;
					
					// The +127 rounds the division by 255. With sv 1, mask 64 (faA 255) and dst 128,
					// the sum is 16320+32640+127 = 49087, which gives 192.
					int da = (sv * faDivA * faA + 255 * (dv&0xff) + 127) / 255;
					
					if(da > 255)
						da = 255;

					dstRawStorage[dstix] = (byte)da;
				}
			}		
		}
	}
}
