/*
 * Scales a destination whose ints hold blue in bits 16–23 and red in the low byte by a
 * component-alpha mask image given at construction. compose never reads source pixels: the source
 * picture's origin, size and surface translation only bound the clipped area. Inside that area,
 * each destination channel is multiplied by the matching mask channel over 255.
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

public class ComposeAtopReverse implements IComposer {
	private final BufferedImage maskImage;
	public ComposeAtopReverse(BufferedImage maskImage){
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
	
		// Mask pixels are indexed from the destination origin with the image width as stride, so
		// the mask has to cover the clipped area starting at dstX, dstY.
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
		
		// From the source, only its translated width and height are used, to set the far edges of
		// the area the mask is applied to.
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
				int dstix = y * dstStride + x1;
				int maskix = (y - dstY) * maskStride + (x1 - dstX);
				for ( int x = x1; x < x2; ++x ) {
	
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					
					int fbR =  ((mv >>> 16) & 0xff);
					int fbG =  ((mv >>> 8) & 0xff);
					int fbB =  (mv & 0xff);

					// Mask red 128 with destination red 200 gives (25600 + 127) / 255 = 100; a
					// mask channel of 255 keeps the channel as it is and 0 clears it.
					int dr = (((dv & 0xff) * fbR +  127) / 255);
					int dg = ((((dv >>> 8) & 0xff) * fbG +  127) / 255);
					int db = (((((dv >>> 16) & 0xff)) * fbB +  127) / 255);

					dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
	
					++dstix;
					++maskix;
				}
			}
		}
	}
}
