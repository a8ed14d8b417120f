/*
 * Scales each destination channel by the matching channel of a per-pixel mask, so the result
 * depends only on destination and mask. compose resolves the destination int buffer and the mask
 * ints. It then walks every box of the clip, or the whole drawable if none is given, rewriting
 * each pixel in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointInReverse implements IComposer {
	
	private final BufferedImage maskImage;
	
	public ComposeDisjointInReverse(final BufferedImage maskImage) {
		this.maskImage = maskImage; 
	}
	
	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		
		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		
		final Region selectedDstClip = (dstClipOnSurface == null ? RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents()) : dstClipOnSurface);
		
		for (final Box box : selectedDstClip) {
			final int dx1 = box.getX1();
			final int dy1 = box.getY1();
			final int dx2 = box.getX2();
			final int dy2 = box.getY2();
			
			for (int y = dy1; y < dy2; ++y) {
				int dstix = (y * dstStride) + dx1;
				// The mask origin sits at (dstX, dstY), so the mask must cover each clip box from
				// there.
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
				
				for (int x = dx1; x < dx2; ++x) {
					
					final int dv = dstRawStorage[dstix];
					
					final int mv = maskRawStorage[maskix];
										
					int fbDivR = ((mv >>> 16) & 0xFF); // Mask.ma
					int fbDivG = ((mv >>>  8) & 0xFF); // Mask.ma
					int fbDivB = ((mv       ) & 0xFF); // Mask.ma

					// This is exactly 255 - m, and the flip below turns it back into m.
					int fbR = 255 * (255 - fbDivR) / 255; 
					int fbG = 255 * (255 - fbDivG) / 255;
					int fbB = 255 * (255 - fbDivB) / 255;

					fbR = (fbR > 255 ? 0 : 255 - fbR);
					fbG = (fbG > 255 ? 0 : 255 - fbG);
					fbB = (fbB > 255 ? 0 : 255 - fbB);
					
					// Each channel becomes (d * m + 127) / 255, rounded; m = 255 keeps d, since
					// (255 * d + 127) / 255 = d, and m = 0 clears it.
					int dr = ((((dv >>> 16) & 0xFF) * fbR) + 127) / 255;
					int dg = ((((dv >>>  8) & 0xFF) * fbG) + 127) / 255;
					int db = ((((dv      ) & 0xFF) * fbB) + 127) / 255;
					
					// The alpha byte is written as 0.
					dstRawStorage[dstix] = ((dr      ) << 16) |
										   ((dg      ) << 8)  |
										   ((db      ));
		
					
					++dstix;
					++maskix;
				}
			}
		}
	}
}
