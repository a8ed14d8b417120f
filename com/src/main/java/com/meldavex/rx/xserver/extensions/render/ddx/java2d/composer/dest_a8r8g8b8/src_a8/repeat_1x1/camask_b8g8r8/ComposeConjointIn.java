package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1.camask_b8g8r8;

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
 * Conjoint in for a constant 8-bit alpha source onto a 32-bit ARGB destination; the result holds
 * only the source alpha times min(1, Da/Sa).
 */
public class ComposeConjointIn implements IComposer {

	private final BufferedImage maskImage;

	public ComposeConjointIn(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(
			    final Picture srcPicture
			  , final Picture dstPicture
			  , Region dstClipOnSurface
			  , final int srcX
			  , final int srcY
			  , final int dstX
			  , final int dstY
		) {

		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();	
		
		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
		// Only the first source byte is read; srcX and srcY have no effect.
		final byte sv =  srcRawStorage[0];
		
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		
		final int maskStride = maskImage.getWidth();
		
		// A null clip means the whole drawable extent is composed.
		if(dstClipOnSurface==null){
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());			
		}
		
		for(Box box : dstClipOnSurface){
			final int dx1 = box.getX1();
			final int dy1 = box.getY1();
			final int dx2 = box.getX2();
			final int dy2 = box.getY2();
			
			for(int y = dy1; y < dy2;  y++){
				int dstix = y * dstStride + dx1;
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				
				for(int x = dx1;  x < dx2;  x++, dstix++, maskix++){
					final int dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];
					final int faDivA =        sv & 0xff;
					// faA is 255 * a / Sa, capped at 255 by the clamp; a zero source alpha gives
					// Integer.MAX_VALUE, which the clamp also turns into 255.
					int faA = faDivA == 0 ? Integer.MAX_VALUE : 255 * (dv >>> 24) / faDivA;
					if (faA > 255) faA = 255;
					// only the alpha channel is written; the color channels are cleared
					int da = ((sv & 0xff)         * faA + 127) / 255;
					// Example: sv 128 and destination alpha 255 give (32640 + 127) / 255 = 128,
					// stored as 0x80000000.
					dstRawStorage[dstix] = (da << 24 );
				}
			}
		}
		

	}
	
}
