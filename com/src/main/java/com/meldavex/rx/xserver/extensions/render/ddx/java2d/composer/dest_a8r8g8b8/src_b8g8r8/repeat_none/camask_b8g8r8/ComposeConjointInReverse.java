/*
 * Scales an a8r8g8b8 destination surface in place by per-channel factors built from a mask and
 * destination alpha. The source picture only bounds the area through its size and surface
 * translation, and its pixels are never read. compose trims each destination clip box to that
 * mapped area and walks it with running destination and mask indices. Each colour factor is 255
 * times the matching mask byte over destination alpha, capped at 255, and multiplies that
 * destination channel with rounding.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_none.camask_b8g8r8;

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

public class ComposeConjointInReverse implements IComposer {
	/**
	 * Mask read at offsets from the destination origin, with its width as the row stride.
	 */
	private final BufferedImage maskImage;

	public ComposeConjointInReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
		
	}
	
	/**
	 * Compose image 
	 * Dest = (Dest with alpha IN (Mask))
	 * 
	 * In essence,  works out "inReverse" rule on mask, and dest with alpha
	 * 
	 */
	@Override
	public void compose(Picture srcPicture,
								 Picture dstPicture,
								 Region dstClipOnSurface,
								 int srcX,
								 int srcY,
								 int dstX,
								 int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		int maskRawStorage[] = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		int maxX, maxY;
		int toDestX;
		int toDestY;
		
		// With no clip, the whole destination drawable extents are used.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// Don't start doing OOB..
		if (srcX < 0) {
			// Shifting dstX alongside srcX keeps the mapped area aligned; srcX = -3 with dstX = 10
			// starts at destination column 13.
			dstX -= srcX;
			srcX = 0;
		}

		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;			
		}
		
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

		maxX = srcPicture.getDrawable().getWidth() + translation.x;

		maxY = srcPicture.getDrawable().getHeight() + translation.y;

		// srcX + toDestX equals dstX, so each box starts no earlier than dstX, dstY and ends where
		// the source edge maps.
		toDestX = dstX - srcX;
		toDestY = dstY - srcY;
		
		for (Box box : dstClipOnSurface) {
			int x1 = box.getX1();
			int y1 = box.getY1();
			int x2 = box.getX2();
			int y2 = box.getY2();

			if (x1 < srcX + toDestX) {
				x1 = srcX + toDestX;
			}

			if (y1 < srcY + toDestY) {
				y1 = srcY + toDestY;
			}

			if (x2 > maxX + toDestX) {
				x2 = maxX + toDestX;
			}

			if (y2 > maxY + toDestY) {
				y2 = maxY + toDestY;
			}

			for (int y = y1; y < y2; y++) {
				int dstix = y * dstStride + x1;
				// The mask index is measured from dstX, dstY and advances with the destination
				// index.
				int maskix = (y - dstY) * maskStride + (x1 - dstX);

				int dv;
				int mv;
				
				for (int x = x1; x < x2; x++) {
					dv = dstRawStorage[dstix];
					mv = maskRawStorage[maskix];		
										
					// A zero destination alpha takes the sentinel branch, so every factor caps at
					// 255 and the pixel stays unchanged, because (c * 255 + 127) / 255 equals c.
					int fbDiv = dv >>> 24;

					int fbA = (fbDiv == 0x00) ? 0x7fffffff : 0x00ff * 0x00ff / fbDiv;
					// The mask low byte scales destination red and mask bits 16 to 23 scale blue;
					// alpha 200 with mask byte 100 gives 25500 / 200 = 127.
					int fbR = (fbDiv == 0x00) ? 0x7fffffff : 0x00ff * (mv & 0x000000ff) / fbDiv;				
					int fbG = (fbDiv == 0x00) ? 0x7fffffff : 0x00ff * ((mv >>> 8) & 0x000000ff) / fbDiv;				
					int fbB = (fbDiv == 0x00) ? 0x7fffffff : 0x00ff * ((mv >>> 16) & 0x000000ff) / fbDiv;				
					
					if (fbA > 255) {
						fbA = 255;
					}
					
					if (fbR > 255) {
						fbR = 255;
					}
					
					if (fbG > 255) {
						fbG = 255;
					}				

					if (fbB > 255) {
						fbB = 255;
					}

					// fbA is 65025 over alpha, never below 255, so alpha is kept; red 180 with fbR
					// 127 gives (22860 + 127) / 255 = 90.
					int da = ((dv >>> 24) * fbA + 127) / 255;						
					int dr = (((dv >>> 16) & 0x000000ff) * fbR + 127) / 255;
					int dg = (((dv >>> 8) & 0x000000ff) * fbG + 127) / 255;
					int db = ((dv & 0x000000ff) * fbB + 127) / 255;
					
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
					
					++dstix;
					++maskix;
				}
				
			}
		}
	}


}
