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
 * Composes a 1x1-repeated source through a component-alpha mask onto an r8g8b8 surface, with
 * separate source (fa) and destination (fb) weights per channel. srcX and srcY are not consulted.
 */
public class ComposeConjointAtop implements IComposer {

	private final BufferedImage maskImage;
	
	//////////////////////////////////////////////////////////////////
	public ComposeConjointAtop(BufferedImage maskImage) {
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
				
					// Only the RGB bytes of the mask are used. Its top byte is ignored, and the
					// source alpha enters only fb.
					int faDivR = (mv >>> 16) & 0xFF;
					int faDivG = (mv >>>  8) & 0xFF;
					int faDivB = (mv       ) & 0xFF;

					// A zero mask channel would divide by zero. MAX_VALUE instead falls into the
					// clamp below and yields 255.
					int faR = faDivR == 0 ? Integer.MAX_VALUE : 65025 / faDivR;
					if (faR > 255) 	{faR = 255;}		// overflow
					
					int fbDiv = 255;
					// With fbDiv at 255 this equals the source alpha times the mask channel over
					// 255, so fb ends as 255 minus it.
					int fbR = (((sv >>> 24) * ((mv >>> 16) & 0xFF)) / fbDiv);
					if (fbR > 0xff)	{ fbR = 0;    }
					else			{ fbR = 0xff - fbR; }														

				
					int faG = faDivG == 0 ? Integer.MAX_VALUE : 65025 / faDivG;
					if (faG > 255) 	{ faG = 255;      }		// overflow
					
					int fbG = (((sv >>> 24) * ((mv >>> 8) & 0xFF)) / fbDiv);
					if (fbG > 0xff)	{ fbG = 0;    }
					else			{ fbG = 0xff - fbG; }														

				
					int faB = faDivB == 0 ? Integer.MAX_VALUE : 65025 / faDivB;
					if (faB > 255) 	{ faB = 255;      }		// overflow
					
					int fbB = (((sv >>> 24) * ((mv) & 0xFF)) / fbDiv);
					if (fbB > 0xff)	{ fbB = 0;    }
					else			{ fbB = 0xff - fbB; }														
	
					// Combine RGB channels
					int dr = ((((sv >>> 16) & 0xFF) * faDivR + 127) / 255 * faR + (((dv >>> 16) & 0xFF) * fbR) + 127) / 255;
					// This is the rounded sum of the source, scaled by the mask, times fa and the
					// destination times fb. The clamp keeps each channel within a byte.
					if (dr > 255) {
						dr = 255;						  // overflow
					}

					int dg = ((((sv >>> 8) & 0xFF) * faDivG + 127) / 255 * faG + (((dv >>> 8) & 0xFF) * fbG) + 127) / 255;
					if (dg > 255) {
						dg = 255;						  // overflow
					}
					
					int db = (((sv & 0xFF) * faDivB + 127) / 255 * faB + ((dv & 0xFF) * fbB) + 127) / 255;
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
