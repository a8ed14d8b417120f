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
public class ComposeConjointOver implements IComposer {
	
	private final BufferedImage maskImage;
	
	public ComposeConjointOver(final BufferedImage maskImage) {
		super();
		this.maskImage = maskImage;
	}
	
	/**
	 * Multiplies each destination channel by 255 minus the source alpha times its mask byte across the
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
		
		// Without a clip the whole drawable extents are composed.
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
				// Mask pixel (0,0) lines up with destination (dstX, dstY). With dstX = 10 and dx1
				// = 12, the row starts two ints into the mask row.
				maskix = (y - dstY) * maskStride + (dx1 - dstX);
				
				for (int x = dx1; x < dx2; x++) {
					
					final int dv  = dstRawStorage[dstix];
					int mv  = maskRawStorage[maskix];
					mv = (sa * (mv >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (mv >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (mv & 0xff) + 127) / 255;
					
					// Fb as integer
					int fbR, fbG, fbB;
					
					final int fbDiv = 0xFF; 
						
						// fb comes out as 255 minus the mask byte. Red takes the mask's low byte,
						// which pairs with destination bits 16..23.
						fbR = fbDiv * (mv        & 0xFF) / 0xFF;
						fbG = fbDiv * (mv >>>  8 & 0xFF) / 0xFF;
						fbB = fbDiv * (mv >>> 16 & 0xFF) / 0xFF;

						fbR = fbR > 255 ? 0 : 255 - fbR; 
						fbG = fbG > 255 ? 0 : 255 - fbG; 
						fbB = fbB > 255 ? 0 : 255 - fbB; 
					
					 // perform destination multiply:
					int dR = ((dv >>> 16 & 0xFF) * fbR + 0x7f) / 0xFF;
					int dG = ((dv >>>  8 & 0xFF) * fbG + 0x7f) / 0xFF;
					int dB = ((dv        & 0xFF) * fbB + 0x7f) / 0xFF;

					// Rounded multiply: dest 255 under mask 0 stays (255*255 + 127)/255 = 255, and
					// mask 255 gives 0. The top byte is written as zero.
					dstRawStorage[dstix] = (dR << 16) | (dG << 8) | (dB);
					
					
					dstix++;
					maskix++;
					
				}
			}
			
			
		}
		
	}
}
