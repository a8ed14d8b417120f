/*
 * Rewrites an 8-bit destination alpha plane from a one-bit source read from the top bit of the
 * first source int. The source term is weighted by the dst alpha. The dst term's weight comes from
 * 255*255*sv divided by the dst alpha, which is mapped to 0 when above 255. Boxes of the clip, or
 * the whole drawable when the clip is null, are walked row by row. A dst byte index and a mask int
 * index move in step, with the mask origin at (dstX, dstY).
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

//Porter-Duff (a,b) -> (min(1,Ab/Aa),max(1-Aa/Ab,0))  
public class ComposeConjointAtop implements IComposer {
	private final BufferedImage maskImage;

	public ComposeConjointAtop(BufferedImage maskImage) {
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
		final int sv = srcRawStorage[0]>>> 31;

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
					// Dividing by faDivA cancels the 255 factor, so faA equals the dst alpha; dst
					// 128 gives 32640/255 = 128.
					int faA = 255 * (dv&0xff) / faDivA; //TODO check if correct
					if(faA > 255)
						faA = 255;

					final int fbDiv = (dv&0xff); 	
					// A dst alpha of 0 would divide by zero, so it becomes MAX_VALUE, which the
					// next line maps to 0.
					int fbA = fbDiv == 0 ? Integer.MAX_VALUE : (255*255*sv) / fbDiv;
					// Quotients above 255 map to 0, and the rest map to 255 minus the quotient.
					// For example, sv 1 with dst 128 gives 508, which maps to 0, and dst 255 gives 255,
					// which also maps to 0; sv 0 gives 0, which maps to 255 and keeps the dst alpha.
					fbA = (fbA > 255) ? 0 : (255 - fbA);

					// For example, sv 1 with dst 128 gives faA 128 and fbA 0, so (32640+127)/255 =
					// 128. sv 0 with dst 128 gives fbA 255 and again 128.
					int da = (sv * 255 * faA + (dv&0xff) * fbA + 127 ) / 255;

					if(da > 255)
						da = 255;

					dstRawStorage[dstix] = (byte)da;
				}
			}		
		}
	}
}
