/*
 * Combines a packed alpha-red-green-blue source with a destination whose ints hold blue in bits
 * 16–23 and red in the low byte, weighted per channel by a component-alpha mask image given at
 * construction. compose walks the source, destination and mask indexes together over each clipped
 * box. Each destination channel is scaled by 255 minus the matching mask channel, then the full
 * source channel is added and the sum clamped.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_none.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeAtop implements IComposer {
	/**
	 * The mask is read as int pixels with red, green and blue in bits 16–23, 8–15 and 0–7,
	 * addressed from the destination origin with its width as the row stride.
	 */
	private final BufferedImage maskImage;
	public ComposeAtop(BufferedImage maskImage){
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
	
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
		
		// The cast needs an int-backed raster; a mask image with any other data buffer type throws
		// ClassCastException here.
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
	
		if ( dstClipOnSurface == null )
			dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents()	);
		
		//This is only needed for src since it has repeat == none and no src mask.
		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
	
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}
		
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
		
		for (Box box : dstClipOnSurface) {
			int x1 = box.getX1();
			int y1 = box.getY1();
			int x2 = box.getX2();
			int y2 = box.getY2();
		
			if ( x1 < srcX + toDestX)
				x1 = srcX + toDestX;
		
			if ( y1 < srcY + toDestY)
				y1 = srcY + toDestY;
		
			if ( x2 > srcX2 + toDestX)
				x2 = srcX2 + toDestX;
		
			if ( y2 > srcY2 + toDestY)
				y2 = srcY2 + toDestY;
			
			for ( int y = y1; y < y2; ++y ) {
				int srcix = (y - toDestY) * srcStride + (x1 - toDestX);
				int dstix = y * dstStride + x1;
				// The mask offsets are measured from dstX and dstY after any shift for a negative
				// source origin, so mask pixel (0,0) lines up with the first source pixel copied.
				int maskix = (y - dstY) * maskStride + (x1 - dstX);
				for ( int x = x1; x < x2; ++x ) {
	
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					
					int fbR = 255 - ((mv >>> 16) & 0xff);
					int fbG = 255 - ((mv >>> 8) & 0xff);
					int fbB = 255 - (mv & 0xff);
					
					// Add the source to the mask-weighted destination and clamp to 255.
					int dr = (((255 * ((sv >>> 16) & 0xff) + ((dv & 0xff) * fbR) + 127) / 255));
					// A mask red of 255 makes fbR zero and leaves only the source red, (255 * s +
					// 127) / 255 = s; a mask red of 0 adds source and destination, so 200 plus 100
					// reaches 300 and is clamped to 255.
					if ( dr > 255 )
						dr = 255;
					int dg = (((255 * ((sv >>> 8) & 0xff) + (((dv >>> 8) & 0xff) * fbG) + 127) / 255));
					if ( dg > 255 )
						dg = 255;
					int db = (((255 * (sv & 0xff) + ((((dv >>> 16) & 0xff)) * fbB) + 127) / 255));
					if ( db > 255 )
						db = 255;
	
					dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
	
					++srcix;
					++dstix;
					++maskix;
				}
			}
		}
	}
}
