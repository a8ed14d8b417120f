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
public class ComposeConjointXor implements IComposer {
	
	private final BufferedImage maskImage;
	
	public ComposeConjointXor(final BufferedImage maskImage) {
		super();
		this.maskImage = maskImage;
	}

	/**
	 * Keeps the destination scaled by 255 minus the source alpha times the mask byte per channel. No
	 * source color is added. Clip boxes must fit the surface and the mask placed at (dstX, dstY).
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
		
		// A null clip composes the whole drawable.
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
				// The mask index follows the destination offset by (dstX, dstY). Rows step by the
				// mask width, not by the surface stride.
				maskix = (y - dstY) * maskStride + (dx1 - dstX);
				
				for (int x = dx1; x < dx2; x++) {
					
					final int dv  = dstRawStorage[dstix];
					// The mask's low byte is red, bits 8..15 are green and bits 16..23 are blue,
					// the reverse of the destination layout.
					int mv  = maskRawStorage[maskix];
					mv = (sa * (mv >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (mv >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (mv & 0xff) + 127) / 255;
					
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

					// Fb as integer
					int fbR, fbG, fbB;
					
					final int fbDiv = 0xFF; 
						
						// 255 * m / 255 equals m exactly, so fb becomes 255 - m.
						fbR = fbDiv * (mv        & 0xFF) / 0xFF;
						fbG = fbDiv * (mv >>>  8 & 0xFF) / 0xFF;
						fbB = fbDiv * (mv >>> 16 & 0xFF) / 0xFF;

						fbR = fbR > 255 ? 0 : 255 - fbR; 
						fbG = fbG > 255 ? 0 : 255 - fbG; 
						fbB = fbB > 255 ? 0 : 255 - fbB; 
							
					// perform destination multiply (without source multiply):
					int dR = ((dv >>> 16 & 0xFF) * fbR + 0x7f) / 0xFF;
					int dG = ((dv >>>  8 & 0xFF) * fbG + 0x7f) / 0xFF;
					int dB = ((dv        & 0xFF) * fbB + 0x7f) / 0xFF;

					// Worked example: dest 200, mask 128 gives (200*127 + 127)/255 = 100. The
					// result stays within 0..255, so the high byte is written as zero.
					dstRawStorage[dstix] = (dR << 16) | (dG << 8) | (dB);
					
					
					dstix++;
					maskix++;
					
				}
			}
		}
	}
}
