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
 * Scales the r8g8b8 destination by a component-alpha mask times the source alpha, channel by
 * channel. Only the alpha of the 1x1 source is read, so srcX and srcY go unused.
 */
public class ComposeAtopReverse implements IComposer {
										   
	private final BufferedImage maskImage;
	
	//////////////////////////////////////////////////////////////////
	public ComposeAtopReverse(BufferedImage maskImage) {										   
		this.maskImage = maskImage;
	}

	//////////////////////////////////////////////////////////////////
	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, 
						final int srcX, final int srcY, final int dstX, final int dstY) {

		// Surface Buffer of the drawable attached to the destination Pixmap view (Picture)
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		// The mask must be backed by a DataBufferInt, with rows of exactly width ints.
		int[] maskRaster = ((DataBufferInt)this.maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		// 1x1 repeat: the alpha of the single source pixel scales every mask channel
		int srcA = ((int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 24;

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
				// Mask coordinates are destination coordinates minus (dstX, dstY).
				int maskix = ((y - dstY) * maskStride) + (x1 - dstX);
											
				for (int x = x1; x < x2; ++x) {
					
					int dv = dstRawStorage[dstix];
					int mv = maskRaster[maskix];
					
					// Each result is d*fb/255 with fb = sa*m/255, rounded to nearest. The largest is
					// (65025+127)/255 = 255, so no clamp is needed. The stored top byte is zero.
					int fbR = srcA * ((mv >>> 16) & 0xFF) / 255;
					int fbG = srcA * ((mv >>>  8) & 0xFF) / 255;
					int fbB = srcA * ((mv       ) & 0xFF) / 255;

					// Combine RGB channels
					int dr = (((dv >>> 16) & 0xFF) * fbR + 127) / 255;
					int dg = (((dv >>>  8) & 0xFF) * fbG + 127) / 255;
					int db = (((dv       ) & 0xFF) * fbB + 127) / 255;

					// Commit the result in the surface pixel array
					dstRawStorage[dstix] = (((dr << 16) | (dg << 8) | db));

					++dstix; ++maskix;
				}
				
			}

		}				
	}
	
}
