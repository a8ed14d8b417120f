/*
 * Composes one a8 source byte, used as a constant for every pixel, through a packed int mask onto
 * an int ARGB destination, writing the result in place. compose fetches the destination array and
 * stride, the first source byte and the mask's backing ints. It then walks each clip box row by
 * row, keeping a destination index and a mask index in step. For each pixel, alpha comes from the
 * source and destination alphas, and each colour channel is scaled by the source alpha times one
 * mask byte.
 */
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
 * Same traversal as ComposeAtop; here the source is weighted by the inverse destination alpha and
 * the destination colors are scaled by the source alpha times the mask channels.
 */
public class ComposeAtopReverse implements IComposer {

	/**
	 * Its width serves as the mask row stride, and its pixels must be in a DataBufferInt.
	 */
	private final BufferedImage maskImage;

	public ComposeAtopReverse(final BufferedImage maskImage) {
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
		final byte sv =  srcRawStorage[0];
		
		// BufferedImage.getData returns a copy of the raster, so each call reads the mask from a
		// snapshot taken here.
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		
		final int maskStride = maskImage.getWidth();
		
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
				// Box coordinates minus dstX and dstY must fall inside the mask, or this index
				// runs out of the array.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				
				for(int x = dx1;  x < dx2;  x++, dstix++, maskix++){
					final int dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];
					
					// Example: destination alpha 64 gives fa = 191.
					final int fa =     255 - (dv >>> 24);
					final int fbA = sv & 0xff;
					// The mask's low byte drives red, bits 8..15 green and bits 16..23 blue.
					final int fbR =     ((sv & 0xff) * (mv & 0xff) + 127) / 255;
					final int fbG =     ((sv & 0xff) * (mv >>>  8 & 0xff) + 127) / 255;
					final int fbB =     ((sv & 0xff) * (mv >>> 16 & 0xff) + 127) / 255;
					
					// Adding 127 before dividing by 255 rounds to nearest; with sv 255, fa 191 and
					// destination alpha 64 the sum is 65025 + 127, giving 255.
					int da = ((sv & 0xff)         * fa  + ((dv >>> 24)        * fbA) + 127) / 255;
					// The two terms always sum to sv * 255, so da comes out equal to the source
					// alpha.
					if (da > 255) da = 255;
					                        
					// Example: red 200, sv 255 and mask byte 128 give (25600 + 127) / 255 = 100.
					final int dr = ((dv >>> 16 & 0xff) * fbR + 127) / 255;
					final int dg = ((dv >>>  8 & 0xff) * fbG + 127) / 255;
					final int db = ((dv        & 0xff) * fbB + 127) / 255;
					
					// Each channel is within 0..255 here, so the shifted fields never overlap.
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg <<  8) | (db);
				}
			}
		}
		

	}
	
}
