/*
 * Darkens destination pixels by the inverse of a per-channel mask image, over the area that a
 * source picture covers; the source pixel values are never read. The clip boxes are first trimmed
 * to the source rectangle moved into destination space. Then each pixel's three channels are
 * scaled by 255 minus the matching mask channel, and the result is written back with the top byte
 * cleared. The mask is indexed from dstX and dstY, so it must cover every trimmed box.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_none.camask_r8g8b8;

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

public class ComposeXor implements IComposer {
	
	/**
	 * Each mask row is as many ints as the image is wide; compose reads its red from bits 16-23
	 * and its blue from the low byte.
	 */
	private final BufferedImage maskImage;
	
	public ComposeXor (BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

    public void compose (Picture srcPicture, 
			 Picture dstPicture, Region dstClipOnSurface, 
			 int srcX, 
			 int srcY, 
			 int dstX, 
			 int dstY) {		
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		
		final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		int x1 = 0;
		int x2 = 0;
		int y1 = 0;
		int y2 = 0;
		int xd = 0;
		int yd = 0;
		int dstix = 0;
		int maskix = 0;
		
		int dv = 0;
		
		// A negative source origin moves the destination by the same amount; for example, srcX -3
		// with dstX 10 becomes srcX 0 and dstX 13.
		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}		
		
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;	
		
		// Offset from source space to destination space. For example, srcX 5, dstX 20 and a
		// 50-wide source with zero translation limit boxes to x 20 up to 65, exclusive.
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
		
		for (Box box : dstClipOnSurface) {
			x1 = box.getX1();
			y1 = box.getY1();
			x2 = box.getX2();
			y2 = box.getY2();
			
			if (x1 < srcX + toDestX) {
				x1 = srcX + toDestX;
			}
			
			if (y1 < srcY + toDestY) {
				y1 = srcY + toDestY;
			}
			
			if (x2 > srcX2 + toDestX) {
				x2 = srcX2 + toDestX;
			}			
			
			if (y2 > srcY2 + toDestY) {
				y2 = srcY2 + toDestY;
			}							
			
			for (yd = y1; yd < y2; yd++) {
				dstix = yd * dstStride + x1;
				// The mask origin lines up with dstX and dstY, not with the source origin.
				maskix = ((yd-dstY) * maskStride) + x1 - (dstX);				
				for (xd = x1; xd < x2; xd++) {
					dv = dstRawStorage[dstix];
					
					int mv = maskRawStorage[maskix];
					int fbR = 255-(((mv)>>>16) & 0xFF);
					int fbG = 255-(((mv)>>>8) & 0xFF);
					int fbB = 255-(((mv)) & 0xFF);
					
				    // Destination red is in the low byte and blue in bits 16-23, the reverse of
				    // the mask's order.
				    int dr = (dv) & 0x000000FF;
				    int dg = (dv >>> 8) & 0x000000FF;
				    int db = (dv >>> 16) & 0x000000FF;

				    // Rounded scale by fbR/255. Mask red 64 gives fbR 191, so a red of 200 becomes
				    // (38200+127)/255 = 150; a zero mask channel leaves the value unchanged.
				    dr = (dr * fbR + 127) / 255;
				    dg = (dg * fbG + 127) / 255;
				    db = (db * fbB + 127) / 255;
					// Bits 24-31 of the written pixel come out zero.
					dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

					dstix++;
					maskix++;
				}								
			}
		}
	}	
}
