/*
 * Rewrites every destination pixel inside the clip from its own red, green and blue bytes, so the
 * written value depends only on the destination pixel and the top byte comes out zero. The mask
 * image given to the constructor is walked in step with the destination, one int per pixel, with
 * the mask placed so that its origin sits at (dstX, dstY). The source picture is not read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_1x1.camask_b8g8r8;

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
 * This composer handles:<p>
 * <ul>
 * <li> Component alpha mask
 * </ul> 
 * dest_r8g8b8 = destination with r8g8b8 format (i.e. alpha in 8 high bits unused)
 * <br>mask = uint32_t with red in the low 8 bits, then green, then blue
 */
public class ComposeConjointOverReverse implements IComposer {
	
	/**
	 * Mask pixels are read through a DataBufferInt, so the image must be backed by int storage or
	 * the cast in compose throws.
	 */
	private final BufferedImage maskImage;
	
	public ComposeConjointOverReverse(final BufferedImage maskImage) {
		super();
		this.maskImage = maskImage;
	}

	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface,
			final int srcX, final int srcY, final int dstX, final int dstY) {
		
		// destination
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// destination pixels
		final int [] dstRawStorage = (int []) surfaceBuffer.getRawStorage();
		// destination stride
		final int dstStride = surfaceBuffer.getStorageStride();
		
		// mask
		final int [] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		// The mask row stride in ints is taken as the image width, which holds only for rows
		// packed with no padding.
		final int maskStride = maskImage.getWidth();
		
		// A null clip means the whole drawable extents.
		if (dstClipOnSurface == null) {
			
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
			
		}
		
		for (final Box box : dstClipOnSurface) {
			
			final int dx1  = box.getX1();
			final int dy1  = box.getY1();
			final int dx2  = box.getX2();
			final int dy2  = box.getY2();
			
			int dstix, maskix;
			
			for (int y = dy1; y < dy2; y++) {
				
				dstix  = y * dstStride + dx1;
				// The mask index is shifted by the placement: with dstX 8, dstY 4 and a box
				// starting at x 10 on row 5, it starts at 1 * maskStride + 2.
				maskix = (y - dstY) * maskStride + (dx1 - dstX);
				
				for (int x = dx1; x < dx2; x++) {
					
					final int dv  = dstRawStorage[dstix];
					final int mv  = maskRawStorage[maskix];
					
					// Fa as integer
					int faR, faG, faB;
					
					final int faDivR = (mv        & 0xFF);
					final int faDivG = (mv >>>  8 & 0xFF);
					final int faDivB = (mv >>> 16 & 0xFF);

					faR = (faDivR == 0) ? Integer.MAX_VALUE: 0xFF*0xFF / faDivR;
					faG = (faDivG == 0) ? Integer.MAX_VALUE: 0xFF*0xFF / faDivG;
					faB = (faDivB == 0) ? Integer.MAX_VALUE: 0xFF*0xFF / faDivB;
					
					faR = faR > 255 ? 0 : 255 - faR;
					faG = faG > 255 ? 0 : 255 - faG;
					faB = faB > 255 ? 0 : 255 - faB;

					// destination color is written back unchanged
					int dR = (dv >>> 16) & 0xFF;
					int dG = (dv >>>  8) & 0xFF;
					int dB = (dv       ) & 0xFF;
					
					// Repacking only three channels writes zero into bits 24 to 31 of the pixel.
					dstRawStorage[dstix] = (dR << 16) | (dG << 8) | (dB);
			
					dstix++;
					maskix++;
				}
			}
		}
	}
}
