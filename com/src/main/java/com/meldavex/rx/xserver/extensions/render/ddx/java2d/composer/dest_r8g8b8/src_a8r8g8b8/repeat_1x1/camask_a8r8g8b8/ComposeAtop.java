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
 * Composes a 1x1-repeated a8r8g8b8 source through a component-alpha a8r8g8b8 mask onto an r8g8b8
 * surface, channel by channel. srcX and srcY are not consulted.
 */
public class ComposeAtop implements IComposer {

	private final BufferedImage maskImage;
	
	//////////////////////////////////////////////////////////////////
	public ComposeAtop(BufferedImage maskImage) {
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

		// The mask must be backed by a DataBufferInt or this cast throws. Rows are read as exactly
		// width ints long.
		int[] maskRaster = ((DataBufferInt)this.maskImage.getData().getDataBuffer()).getData();		
		int maskStride = maskImage.getWidth();

		// A null clip means the whole destination drawable is composed.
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
				// The mask origin sits at (dstX, dstY). For example x1=10, dstX=4, y=7, dstY=5 and
				// width 20 give index 2*20+6 = 46. Each box shifted this way must lie inside the
				// mask.
				int maskix = ((y - dstY) * maskStride) + (x1 - dstX);
											
				for (int x = x1; x < x2; ++x) {
					
					// Only the RGB bytes of dv and mv are used, sv also gives its alpha, and the
					// stored pixel gets a zero top byte.
					int dv = dstRawStorage[dstix];
					int mv = maskRaster[maskix];

					// Each mask channel weights only its own colour channel, and the destination
					// weight is 255 minus the source alpha times it over 255.
					int fbR = 255 - (sv >>> 24) * ((mv >>> 16) & 0xFF) / 255;
					int fbG = 255 - (sv >>> 24) * ((mv >>>  8) & 0xFF) / 255;
					int fbB = 255 - (sv >>> 24) * ((mv        ) & 0xFF) / 255;

					// Combine RGB channels
					int dr = (((sv >>> 16) & 0xFF) * ((mv >>> 16) & 0xFF) + ((dv >>> 16) & 0xFF) * fbR + 127) / 255;
					// Adding 127 before dividing by 255 rounds to nearest. The clamp keeps each
					// channel within a byte.
					if (dr > 255) {	
						dr = 255;						  // overflow
					}
					
					int dg = (((sv >>> 8) & 0xFF) * ((mv >>> 8) & 0xFF) + ((dv >>> 8) & 0xFF) * fbG + 127) / 255;
					if (dg > 255) {					
						dg = 255;						  // overflow
					}

					int db = ((sv & 0xFF) * (mv & 0xFF) + (dv & 0xFF) * fbB + 127) / 255;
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
