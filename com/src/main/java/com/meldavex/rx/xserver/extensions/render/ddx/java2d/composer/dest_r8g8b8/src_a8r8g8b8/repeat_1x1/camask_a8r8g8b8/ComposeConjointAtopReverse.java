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
 * Composes a 1x1-repeated source through a component-alpha mask onto an r8g8b8 surface, with fa
 * derived from 65025 over the mask and fb from the mask times the source alpha. srcX and srcY are
 * not consulted.
 */
public class ComposeConjointAtopReverse implements IComposer {

	private final BufferedImage maskImage;
	
	//////////////////////////////////////////////////////////////////
	public ComposeConjointAtopReverse(BufferedImage maskImage) {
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
					
					int dv = dstRawStorage[dstix];
					int mv = maskRaster[maskix];
				
					int faDivR = (mv >>> 16) & 0xFF;
					int faDivG = (mv >>>  8) & 0xFF;
					int faDivB = (mv       ) & 0xFF;
										
					// A zero mask channel would divide by zero. MAX_VALUE exceeds 255 instead, so
					// fa becomes 0.
					int faR = faDivR == 0 ? Integer.MAX_VALUE : 65025 / faDivR;
					if (faR > 255) 	{ faR = 0;  }
					else			{ faR = 0xff - faR; }														
					
					int fbDiv = 255;
					// sa*m/255 never exceeds 255, so fb equals the source alpha times the mask
					// channel over 255.
					int fbR = (((sv >>> 24) * ((mv >>> 16) & 0xFF)) / fbDiv);
					if (fbR > 0xff)	{ fbR = 0xff; }	// overflow

				
					int faG = faDivG == 0 ? Integer.MAX_VALUE : 65025 / faDivG;
					if (faG > 255) 	{ faG = 0;  }
					else			{ faG = 0xff - faG; }														

				
					int faB = faDivB == 0 ? Integer.MAX_VALUE : 65025 / faDivB;
					if (faB > 255) 	{ faB = 0;  }
					else			{ faB = 0xff - faB; }														
	
					int fbG = (((sv >>> 24) * ((mv >>> 8) & 0xFF)) / fbDiv);
					if (fbG > 0xff)	{ fbG = 0xff;    } // overflow
					
					int fbB = (((sv >>> 24) * ((mv) & 0xFF)) / fbDiv);
					if (fbB > 0xff)	{ fbB = 0xff;    } // overflow
					
					// Combine RGB channels
					int dr = (((sv >>> 16) & 0xFF) * faR + (((dv >>> 16) & 0xFF) * fbR) + 127) / 255;
					// This is the rounded sum of the two weighted terms. With all bytes at 255 it
					// reaches 510, hence the clamp. Only RGB bytes are used, and the stored top
					// byte is zero.
					if (dr > 255) {	
						dr = 255;						  // overflow
					}
					
					int dg = (((sv >>> 8) & 0xFF) * faG + (((dv >>> 8) & 0xFF) * fbG) + 127) / 255;
					if (dg > 255) {					
						dg = 255;						  // overflow
					}

					int db = ((sv & 0xFF) * faB + ((dv & 0xFF) * fbB) + 127) / 255;
					if (db > 255) {					
						db = 255;						  // overflow
					}
								
					// Commit the result in the surface pixel array
					dstRawStorage[dstix] = (((dr << 16) | (dg << 8) | db));

					++dstix; ++maskix;
				}
				
			}

		}				
		
	}
	
}
