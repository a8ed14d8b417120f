/*
 * Fills each pixel of the destination clip with the single source pixel, scaled per channel by a
 * factor derived from a per-pixel component-alpha mask. compose walks the clip box by box and row
 * by row, moving a destination index and a mask index forward together. The mask is addressed
 * relative to dstX and dstY, so the mask image must cover every clipped pixel. Results are written
 * in place as 0x00RRGGBB words.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointOut implements IComposer {
	/**
	 * Its red, green and blue bytes give per-channel weights. Its raster must be backed by a
	 * DataBufferInt, or the cast in compose throws.
	 */
	private final BufferedImage maskImage;

	public ComposeConjointOut(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		// The source is one repeated pixel, so it is read once, outside the loops.
		int srcValue = srcRawStorage[0];

		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		// With no clip, the drawable's whole extents become the area to fill.
		if( dstClipOnSurface == null ) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
		}

		for( Box box : dstClipOnSurface ) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			for( int y = dy1; y<dy2; y++ ) {
				int dstix = y*dstStride + dx1;
				// Mask rows and columns count from dstX and dstY. A clipped pixel left of or above
				// that origin gives a wrong-row or negative index.
				int maskix = (y-dstY)*maskStride + (dx1-dstX);

				for( int x = dx1; x<dx2; x++,dstix++,maskix++ ) {
					int maskValue = maskRawStorage[maskix];
					int faDivR = (maskValue >>> 16) & 0xFF;
					int faDivG = (maskValue >>> 8) & 0xFF;
					int faDivB = maskValue & 0xFF;
					
					// A zero component maps to MAX_VALUE so there is no division by zero. For 128,
					// 65025/128 = 508, which is above 0xFF, so the next step sets the factor to 0.
					// For 255, 65025/255 = 255 and 0xFF - 255 = 0. Every mask value therefore ends
					// in a factor of 0.
					int faR = faDivR == 0 ? Integer.MAX_VALUE : (0xFF * 0xFF) / faDivR;
					int faG = faDivG == 0 ? Integer.MAX_VALUE : (0xFF * 0xFF) / faDivG;
					int faB = faDivB == 0 ? Integer.MAX_VALUE : (0xFF * 0xFF) / faDivB;
					
					faR = faR > 0xFF ? 0 : 0xFF - faR;
					faG = faG > 0xFF ? 0 : 0xFF - faG;
					faB = faB > 0xFF ? 0 : 0xFF - faB;
					
					// Adding 0x7F before dividing by 0xFF rounds to nearest. With a factor of 0,
					// each channel is (0+127)/255 = 0.
					int dr = (((srcValue>>>16)&0xFF)*faR + 0x7F)/0xFF;
					int dg = (((srcValue>>>8)&0xFF)*faG + 0x7F)/0xFF;
					int db = ((srcValue&0xFF)*faB + 0x7F)/0xFF;

					// No alpha byte is written, so the top byte stays 0.
					dstRawStorage[dstix] = (dr<<16) | (dg<<8) | db;
				}
			}
		}
	}
	
}
