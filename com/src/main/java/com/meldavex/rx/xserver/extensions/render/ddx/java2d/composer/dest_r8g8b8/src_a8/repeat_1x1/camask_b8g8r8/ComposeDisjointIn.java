/*
 * Sets each destination pixel inside the clip to zero, whatever the source or mask hold. The loops
 * still walk the mask in step with the destination, so every clip box must lie inside the mask
 * placed at (dstX, dstY) as well as inside the surface, or the read throws.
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
 * <br>Every destination pixel inside the clip is cleared.
 */
public class ComposeDisjointIn implements IComposer {
	
	private final BufferedImage maskImage;
	
	public ComposeDisjointIn(final BufferedImage maskImage) {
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
		final int maskStride = maskImage.getWidth();
		
		// Without a clip, the whole drawable extents are cleared.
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
				
				// This is the row start in the surface: with stride 640, row 5 and box x1 10, the
				// index is 3210.
				dstix  = y * dstStride + dx1;
				maskix = (y - dstY) * maskStride + (dx1 - dstX);
				
				for (int x = dx1; x < dx2; x++) {
					
					// The mask value is read but does not change the written pixel, and an
					// out-of-range index still throws here.
					final int mv  = maskRawStorage[maskix];
					
					// clear all
					dstRawStorage[dstix] = 0;
										
					// Both indexes move together so the mask stays aligned with the destination
					// across the row.
					dstix++;
					maskix++;
					
				}
			}
		}
	}
}
