package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1.camask_a8r8g8b8;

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
 * Writes the 1x1-repeated source colour, weighted per channel by the mask and fa, onto an r8g8b8
 * surface. The destination is never read, so inside the clip its old pixels are replaced.
 */
public class ComposeConjointIn implements IComposer {

	private final BufferedImage maskImage;
	
	//////////////////////////////////////////////////////////////////
	public ComposeConjointIn(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	//////////////////////////////////////////////////////////////////
	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, 
						final int srcX, final int srcY, final int dstX, final int dstY) {

		// Surface Buffer of the drawable attached to the destination Pixmap view (Picture)
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		// Drawable attached to the source Pixmap view (Picture)
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		// 1x1 repeat: the single source pixel is used everywhere
		int sv = srcRawStorage[0];

		// The mask must be backed by a DataBufferInt, with rows of exactly width ints.
		int[] maskRaster = ((DataBufferInt)this.maskImage.getData().getDataBuffer()).getData();		
		int maskStride = maskImage.getWidth();
			
		// A null clip means the whole destination drawable.
		if (dstClipOnSurface == null) {			
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		for (Box box : dstClipOnSurface) {
			
			int x1 = box.getX1();
			int y1 = box.getY1();
			int x2 = box.getX2();
			int y2 = box.getY2();
			for (int y = y1; y < y2; ++y) {
				
				int dstix = y * dstStride + x1;
				// The mask origin sits at (dstX, dstY), and every shifted box must stay inside the
				// mask.
				int maskix = ((y - dstY) * maskStride) + (x1 - dstX);
											
				for (int x = x1; x < x2; ++x) {
					
					int mv = maskRaster[maskix];
				
					int faDivR = (mv >>> 16) & 0xFF;
					int faDivG = (mv >>>  8) & 0xFF;
					int faDivB = (mv       ) & 0xFF;

					// A zero mask channel would divide by zero. MAX_VALUE instead falls into the
					// clamp and yields 255.
					int faR = faDivR == 0 ? Integer.MAX_VALUE : 65025 / faDivR;
					if (faR > 255) 	{ faR = 255;    }	// overflow
					
				
					int faG = faDivG == 0 ? Integer.MAX_VALUE : 65025 / faDivG;
					if (faG > 255) 	{ faG = 255;    }	// overflow
					
				
					int faB = faDivB == 0 ? Integer.MAX_VALUE : 65025 / faDivB;
					if (faB > 255) 	{ faB = 255; }		// overflow
					
					// Combine RGB channels
					int dr = ((((sv >>> 16) & 0xFF) * faDivR + 127) / 255 * faR + 127) / 255;
					// Since fa is capped at 255, each rounded result stays within 0..255 and needs
					// no clamp. The stored top byte is zero.
					int dg = ((((sv >>> 8) & 0xFF) * faDivG + 127) / 255 * faG + 127) / 255;
					int db = (((sv & 0xFF) * faDivB + 127) / 255 * faB + 127) / 255;
					
					// Commit the result in the surface pixel array
					dstRawStorage[dstix] = (((dr << 16) | (dg << 8) | db));

					++dstix; ++maskix;
				}
				
				
			}

		}				
		
	}
	
}
