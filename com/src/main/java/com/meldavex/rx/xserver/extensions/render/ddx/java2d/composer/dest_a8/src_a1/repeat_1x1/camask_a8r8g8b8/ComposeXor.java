/*
 * Combines an 8-bit destination alpha plane with a one-bit source, using the top byte of each
 * matching mask int. The source term is weighted by 1 minus the dst alpha, and the dst term by 1
 * minus the masked source alpha. Boxes of the clip, or the whole drawable when the clip is null,
 * are walked row by row. Destination and mask indices advance in step, with the mask origin at
 * (dstX, dstY).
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

//Porter-Duff ((1-Ab),(1-Aa)) 
public class ComposeXor implements IComposer {
	private final BufferedImage maskImage;
	
	public ComposeXor(BufferedImage maskImage) {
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
		// Top bit of the first source int, which is 0 or 1 and is used as the source alpha for
		// every pixel.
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
				// Destination pixel (x, y) reads mask element (y-dstY)*width + (x-dstX), so the
				// mask must cover the clip shifted by (dstX, dstY) or the read goes out of bounds.
				int maskix = (y-dstY) * maskStride + (dx1-dstX);
				
				for(int x = dx1; x < dx2; x++, dstix++, maskix++){
					final int dv = dstRawStorage[dstix];
					final int mv =  maskRawStorage[maskix];
					
					final int fa = 255-(dv&0xff);
					// With sv 0 this is 255 and the result reduces to the dst alpha: dst 100 gives
					// (25500+127)/255 = 100.
					final int fbA = 255 - sv * (mv>>>24);

					//use alpha on SRC and mask as ALPHA on DST
					int da = (sv * (mv>>>24) * fa + (dv&0xff) * fbA  + 127) / 255;
					
					// For example, sv 1, dst 100 and mask alpha 200 give fa 155 and fbA 55. Then
					// (31000+5500+127)/255 = 143. The clamp keeps the byte cast from wrapping.
					if(da > 255)
						da = 255;
					
					dstRawStorage[dstix] = (byte)da;
				}
			}		
		}
	}
}
