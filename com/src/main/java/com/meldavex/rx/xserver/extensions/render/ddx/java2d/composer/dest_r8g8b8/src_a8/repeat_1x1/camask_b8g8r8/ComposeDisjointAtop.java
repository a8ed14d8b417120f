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
public class ComposeDisjointAtop implements IComposer {
	
	private final BufferedImage maskImage;
	
	public ComposeDisjointAtop(final BufferedImage maskImage) {
		super();
		this.maskImage = maskImage;
	}
	
	/**
	 * Scales each destination channel by 255 minus the source alpha times its mask byte across the
	 * clip. The clip must fit both the surface and the mask placed at (dstX, dstY).
	 */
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
		
		// With no clip the whole drawable is composed.
		if (dstClipOnSurface == null) {
			
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
			
		}
		
		// The single source pixel is the source alpha, and each channel's source alpha is it times
		// that mask channel (rounded x*y/255), which the loop folds into the mask value.
		final int sa = ((byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] & 0xff;
		for (final Box box : dstClipOnSurface) {
			
			final int dx1  = box.getX1();
			final int dy1  = box.getY1();
			final int dx2  = box.getX2();
			final int dy2  = box.getY2();
			
			int dstix, maskix;
			
			for (int y = dy1; y < dy2; y++) {
				
				dstix  = y * dstStride + dx1;
				// Mask column 0 corresponds to destination column dstX, and mask row 0 to
				// destination row dstY.
				maskix = (y - dstY) * maskStride + (dx1 - dstX);
				
				for (int x = dx1; x < dx2; x++) {
					
					final int dv  = dstRawStorage[dstix];
					int mv  = maskRawStorage[maskix];
					mv = (sa * (mv >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (mv >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (mv & 0xff) + 127) / 255;
					
					// Fa as integer
					int faR, faG, faB;
					
					final int faDivR = (mv        & 0xFF);
					final int faDivG = (mv >>>  8 & 0xFF);
					final int faDivB = (mv >>> 16 & 0xFF);

					faR = (faDivR == 0) ? Integer.MAX_VALUE: 0 / faDivR;
					faG = (faDivG == 0) ? Integer.MAX_VALUE: 0 / faDivG;
					faB = (faDivB == 0) ? Integer.MAX_VALUE: 0 / faDivB;
					
					faR = faR > 255 ? 0 : 255 - faR;
					faG = faG > 255 ? 0 : 255 - faG;
					faB = faB > 255 ? 0 : 255 - faB;

					// Fb as integer
					int fbR, fbG, fbB;
					
					final int fbDiv = 0xFF; 
						
						// 255 * (255 - m) / 255 is exactly 255 - m, so fb runs from 255 at mask 0
						// down to 0 at mask 255.
						fbR = fbDiv * (0xFF-(mv        & 0xFF)) / 0xFF;
						fbG = fbDiv * (0xFF-(mv >>>  8 & 0xFF)) / 0xFF;
						fbB = fbDiv * (0xFF-(mv >>> 16 & 0xFF)) / 0xFF;

					if (fbR > 255) {
						fbR = 255;
					}
					if (fbG > 255) {
						fbG = 255;
					}
					if (fbB > 255) {
						fbB = 255;
					}
							
					// perform destination multiply (without source multiply):
					int dR = ((dv >>> 16 & 0xFF) * fbR + 0x7f) / 0xFF;
					int dG = ((dv >>>  8 & 0xFF) * fbG + 0x7f) / 0xFF;
					int dB = ((dv        & 0xFF) * fbB + 0x7f) / 0xFF;
	
					// Mask 0 keeps the channel, since (d*255 + 127)/255 = d for d in 0..255. Mask
					// 255 clears it, and dest 200 under mask 128 gives 100. The high byte is
					// written as zero.
					dstRawStorage[dstix] = (dR << 16) | (dG << 8) | (dB);
					
					dstix++;
					maskix++;
					
				}
			}
		}
	}
}
