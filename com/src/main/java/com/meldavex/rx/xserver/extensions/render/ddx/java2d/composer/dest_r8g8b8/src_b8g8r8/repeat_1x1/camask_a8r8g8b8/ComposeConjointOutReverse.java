/*
 * Scales each destination pixel in the clip, per channel, by the inverse of a mask image, and
 * leaves the source unread. compose walks every clip box row by row, moving a destination index
 * and a mask index together, with the mask placed so its origin sits at dstX, dstY.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointOutReverse implements IComposer {

	public ComposeConjointOutReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	private final BufferedImage maskImage;
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// Clip region is on screen
		// Offsets are used to translate that position to our src/dst/mask buffer positions
		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
			// This fills the box
			for (int y = dy1; y< dy2; y++) {
				int dstIndex = (y * dstStride) + dx1;
				// Mask element 0 lines up with surface pixel (dstX, dstY), so a clip box outside
				// the mask's area would index past its array.
				int maskIndex = ((y - dstY) * maskStride) + (dx1 - dstX);
				
				for (int x = dx1; x <dx2; x++, dstIndex++, maskIndex++) {
					int dstPixel = dstRawStorage[dstIndex];
					
					int maskPixel = maskRawStorage[maskIndex];
					
					// Destination factor per channel is the inverse of the mask; the source does not contribute
					int mADiv = 0xFF;
					// 255*m/255 is exactly m, so after the next step each destination factor is
					// 255-m and the clamp to 0 never applies.
					int fbR = (0xFF * ((maskPixel >>> 16) & 0xFF)) / mADiv;
					int fbG = (0xFF * ((maskPixel >>> 8) & 0xFF)) / mADiv;
					int fbB = (0xFF * (maskPixel & 0xFF)) / mADiv;
					
					fbR = (fbR > 255) ? 0 : 255 - fbR;
					fbG = (fbG > 255) ? 0 : 255 - fbG;
					fbB = (fbB > 255) ? 0 : 255 - fbB;
					
					// Example: dst red 200 with mask red 64 gives (200*191+127)/255 = 150. Mask 0
					// keeps the channel, and mask 255 clears it.
					int dr = (((dstPixel >>> 16) & 0xFF) * fbR + 0x7f) / 0xff;
					int dg = (((dstPixel >>> 8) & 0xFF) * fbG + 0x7f) / 0xff;
					int db = ((dstPixel & 0xFF) * fbB + 0x7f) / 0xff;
					
					// The high byte of the written pixel is always 0.
					dstRawStorage[dstIndex] = (dr << 16) | (dg << 8) | db; 
				}
			}
		}
	}

}
